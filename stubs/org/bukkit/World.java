// Stand-in for a Bukkit world: its name and kind.
package org.bukkit;

public record World(String getName, Environment getEnvironment) {

    public enum Environment { NORMAL, NETHER }
}
