/*
 * Replaces a warp's marker on a change: an existing one is deleted and dropped from App's list by
 * warp ID, and a new one is drawn unless the warp was removed.
 */
package GardeDex.listeners;

import GardeDex.App;

import ZenaCraft.events.WarpChangeEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.dynmap.markers.Marker;

public class WarpChange implements Listener {

    @EventHandler
    public void onWarpChange(WarpChangeEvent event) {

        Marker m = App.getWarpMarker(event.getWarp());

        if(m != null) {

            m.deleteMarker();
            App.getWarpMarkerList().remove(event.getWarp().getID());
        }

        if(!event.isRemoved()) App.createWarpMarker(event.getWarp(), event.getFaction());
    }
}
