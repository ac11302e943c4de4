// Stand-in for the server's start: GardeDex beside the ZenaFactions and dynmap stand-ins, and a console.
package org.bukkit;

import java.util.Scanner;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapAPI;

public class Main {

    /**
     * Loads GardeDex, not yet enabled, on a new server with an overworld and its dependencies.
     */
    public static JavaPlugin start(boolean zenaFactions) throws ReflectiveOperationException {

        Server server = new Server();
        Bukkit.setServer(server);
        server.getWorlds().add(new World("world", World.Environment.NORMAL));

        PluginManager pm = server.getPluginManager();
        if(zenaFactions) pm.addPlugin("ZenaFactions", new ZenaCraft.App()).setEnabled(true);
        pm.addPlugin("dynmap", new DynmapAPI()).setEnabled(true);
        return pm.loadPlugin();
    }

    public static void main(String[] args) throws ReflectiveOperationException {

        start(true).setEnabled(true);
        Scanner in = new Scanner(System.in);

        while(in.hasNextLine()) {

            String line = in.nextLine();
            if(line.strip().equals("stop")) break;
            Bukkit.getServer().dispatchCommand(System.out::println, line);
        }

        for(JavaPlugin p : Bukkit.getServer().getPluginManager().getPlugins()) p.setEnabled(false);
        System.exit(0);
    }
}
