// Stand-in for dynmap's marker API: marker sets and icons in memory.
package org.dynmap.markers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {

    private final Map<String, MarkerSet> sets = new HashMap<>();
    private final Map<String, MarkerIcon> icons = new HashMap<>();

    /**
     * A reused ID replaces the set here; dynmap returns null instead.
     */
    public MarkerSet createMarkerSet(String id, String label, Set<MarkerIcon> iconSet, boolean persistent) {

        MarkerSet s = new MarkerSet(sets, id, iconSet);
        sets.put(id, s);
        return s;
    }

    public MarkerSet getMarkerSet(String id) {

        return sets.get(id);
    }

    /**
     * There are no built-in icons, so dynmap's standard icon IDs give null.
     */
    public MarkerIcon getMarkerIcon(String id) {

        return icons.get(id);
    }

    /**
     * Returns null unless the stream's header is a PNG's of 8x8, 16x16 or 32x32 pixels.
     */
    public MarkerIcon createMarkerIcon(String id, String label, InputStream in) {

        try {

            ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(in.readNBytes(24), 24));
            int size = header.getInt(16);
            if(header.getLong(0) != 0x89504E470D0A1A0AL || size != header.getInt(20)) return null;
            if(size != 8 && size != 16 && size != 32) return null;

        } catch(IOException e) {

            return null;
        }

        MarkerIcon icon = new MarkerIcon(id, label);
        icons.put(id, icon);
        return icon;
    }
}
