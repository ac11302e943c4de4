// Stand-in for a dynmap marker set: its markers by ID, in memory.
package org.dynmap.markers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MarkerSet {

    public final Map<String, AreaMarker> areaMarkers = new HashMap<>();
    public final Map<String, Marker> markers = new HashMap<>();
    private final Map<String, MarkerSet> sets;
    private final String id;
    private final Set<MarkerIcon> icons;

    MarkerSet(Map<String, MarkerSet> sets, String id, Set<MarkerIcon> icons) {

        this.sets = sets;
        this.id = id;
        this.icons = icons;
    }

    /**
     * The persistent flag is ignored: markers live only in memory, where dynmap saves persistent
     * ones to disk.
     */
    public AreaMarker createAreaMarker(String id, String label, boolean markup, String world, double[] x, double[] z, boolean persistent) {

        AreaMarker a = new AreaMarker(this, id, label, world, x, z);
        return areaMarkers.putIfAbsent(id, a) == null ? a : null;
    }

    public Marker createMarker(String id, String label, String world, double x, double y, double z, MarkerIcon icon, boolean persistent) {

        Marker m = new Marker(this, id, label, world, x, y, z, icon);
        return markers.putIfAbsent(id, m) == null ? m : null;
    }

    public Set<MarkerIcon> getAllowedMarkerIcons() {

        return icons;
    }

    public void deleteMarkerSet() {

        areaMarkers.clear();
        markers.clear();
        sets.remove(id, this);
    }
}
