// Stand-in for a ZenaFactions faction.
package ZenaCraft.objects;

import java.util.List;

public record Faction(byte getID, String getName, Colour getColour, List<Warp> getWarpList) {

    public record Colour(int asHex) {}
}
