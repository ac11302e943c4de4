// Stand-in for a ZenaFactions warp.
package ZenaCraft.objects;

import java.util.UUID;

import org.bukkit.Location;

public record Warp(String getName, Location getLocation, UUID getID) {}
