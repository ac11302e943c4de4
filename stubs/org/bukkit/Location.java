// Stand-in for a Bukkit location: a world and a block position.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {}
