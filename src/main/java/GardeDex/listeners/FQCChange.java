/*
 * Keeps a region's chunk markers in step with a claim change: every marker whose ID matches the
 * chunk is deleted from the map and removed from App's list for the region, and a new one is drawn
 * only if the chunk now holds a known faction.
 */
package GardeDex.listeners;

import GardeDex.App;

import ZenaCraft.events.FQCChangeEvent;
import ZenaCraft.objects.Faction;
import ZenaCraft.objects.FactionQChunk;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.dynmap.markers.AreaMarker;

public class FQCChange implements Listener {

    @EventHandler
    public void onFQCChange(FQCChangeEvent event) {

        FactionQChunk FQC = event.getFQC();
        int x = event.getX();
        int z = event.getZ();

        // Creating the list first keeps the getMarkers call below from returning null for a region
        // that has not been drawn yet.
        if(App.getMarkers(FQC.getName()) == null) App.setMarkerList(FQC.getName(), new ArrayList<AreaMarker>());

        // The ID is built as createMarker builds it, from both chunk indices as doubles.
        String markerName = FQC.getName() + String.valueOf((double) x) + String.valueOf((double) z);
        Iterator<AreaMarker> it = App.getMarkers(FQC.getName()).iterator();

        while(it.hasNext()) {

            AreaMarker a = it.next();
            if(!a.getMarkerID().equals(markerName)) continue;
            a.deleteMarker();
            it.remove();
        }

        byte fac = FQC.getChunkData()[x][z];
        if(fac == -1) return;

        Faction f = ZenaCraft.App.factionIOstuff.getFaction(fac);
        if(f != null) App.createMarker(FQC, f, x, z);
    }
}
