// Stand-in for a dynmap point marker, in memory.
package org.dynmap.markers;

public record Marker(MarkerSet set, String id, String label, String world, double x, double y, double z, MarkerIcon icon) {

    public void deleteMarker() {

        set.markers.remove(id, this);
    }
}
