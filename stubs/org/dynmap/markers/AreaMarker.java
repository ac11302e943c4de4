// Stand-in for a dynmap area marker: its corners and styles, in memory.
package org.dynmap.markers;

/**
 * Dynmap declares AreaMarker as an interface; this stub is a class whose fields are public.
 */
public class AreaMarker {

    private final MarkerSet set;
    public final String id, label, world;
    public final double[] x, z;
    public double fillOpacity, lineOpacity;
    public int fillColor, lineWeight, lineColor;

    AreaMarker(MarkerSet set, String id, String label, String world, double[] x, double[] z) {

        this.set = set;
        this.id = id;
        this.label = label;
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public String getMarkerID() {

        return id;
    }

    public void setFillStyle(double opacity, int color) {

        fillOpacity = opacity;
        fillColor = color;
    }

    public void setLineStyle(int weight, double opacity, int color) {

        lineWeight = weight;
        lineOpacity = opacity;
        lineColor = color;
    }

    public void deleteMarker() {

        set.areaMarkers.remove(id, this);
    }
}
