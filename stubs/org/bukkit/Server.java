// Stand-in for the Minecraft server: its worlds, players, plug-ins and console commands.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final List<World> worlds = new ArrayList<>();
    private final Set<OfflinePlayer> operators = new HashSet<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();

    public List<World> getWorlds() {

        return worlds;
    }

    public Set<OfflinePlayer> getOperators() {

        return operators;
    }

    /**
     * The list is live and mutable, unlike Bukkit's unmodifiable online-player view.
     */
    public List<Player> getOnlinePlayers() {

        return onlinePlayers;
    }

    public PluginManager getPluginManager() {

        return pluginManager;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {

        String[] args = line.strip().split(" +");

        for(JavaPlugin p : pluginManager.getPlugins()) {

            PluginCommand c = p.getCommand(args[0]);
            if(c != null) return c.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        }
        // Fails silently, where Bukkit also tells the sender the command is unknown.
        return false;
    }
}
