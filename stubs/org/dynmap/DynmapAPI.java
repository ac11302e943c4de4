// Stand-in for the dynmap plug-in: keeps its markers in memory instead of drawing a web map.
package org.dynmap;

import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.markers.MarkerAPI;

public class DynmapAPI extends JavaPlugin {

    private final MarkerAPI markerAPI = new MarkerAPI();

    public MarkerAPI getMarkerAPI() {

        return markerAPI;
    }
}
