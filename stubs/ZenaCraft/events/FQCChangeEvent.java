// Stand-in for the ZenaFactions event of a chunk x, z (0-99) of a region being claimed or unclaimed.
package ZenaCraft.events;

import ZenaCraft.objects.FactionQChunk;

import org.bukkit.event.Event;

public record FQCChangeEvent(FactionQChunk getFQC, int getX, int getZ) implements Event {}
