// Stand-in for Bukkit's static entry point to the Minecraft server.
package org.bukkit;

import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

public class Bukkit {

    private static Server server;

    public static Server getServer() {

        return server;
    }

    /**
     * Unlike Bukkit, which throws once a server is set, this stub lets a second call replace it.
     */
    public static void setServer(Server server) {

        Bukkit.server = server;
    }

    public static Logger getLogger() {

        return Logger.getLogger("Minecraft");
    }

    public static List<World> getWorlds() {

        return server.getWorlds();
    }

    public static Set<OfflinePlayer> getOperators() {

        return server.getOperators();
    }

    public static void broadcastMessage(String message) {

        getLogger().info(message);
        for(Player p : server.getOnlinePlayers()) p.sendMessage(message);
    }
}
