// Stand-in for the ZenaFactions event of a faction's warp being set or removed.
package ZenaCraft.events;

import ZenaCraft.objects.Faction;
import ZenaCraft.objects.Warp;

import org.bukkit.event.Event;

public record WarpChangeEvent(Warp getWarp, Faction getFaction, boolean isRemoved) implements Event {}
