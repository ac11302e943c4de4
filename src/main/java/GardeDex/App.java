/*
 * Draws a factions plugin's land claims and warps on a dynmap web map, and checks for newer
 * releases of itself. On enable it checks that both plugins are present, loads a warp icon,
 * creates one marker set, registers listeners and the updateMap command, draws every claim and
 * warp, then starts a version-check timer. Claims come from serialized region files in four
 * quadrant folders; each region is a 100x100 grid of owner bytes, and every owned chunk gets its
 * own square area marker. Markers live in two static maps, keyed by region name and by warp UUID,
 * which other classes reach through the synchronized static accessors.
 */
package GardeDex;

import GardeDex.commands.UpdateMap;
import GardeDex.listeners.FQCChange;
import GardeDex.listeners.WarpChange;

import ZenaCraft.objects.Faction;
import ZenaCraft.objects.FactionQChunk;
import ZenaCraft.objects.Warp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.AreaMarker;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerIcon;
import org.dynmap.markers.MarkerSet;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * GardeDex - Display ZF claims on dynmap for Spigot servers.
 *
 */

public class App extends JavaPlugin {

	/**
	 * Static so the static drawing methods can reach them; both stay null until onEnable gets past
	 * its dependency checks.
	 */
	private static DynmapAPI dapi;
	private static MarkerSet ms;
	/**
	 * Each list holds one area marker per owned chunk of that region; createMarker needs the
	 * region's list to exist already.
	 */
	private static HashMap<String, List<AreaMarker>> displayMap = new HashMap<String, List<AreaMarker>>();
	private static HashMap<UUID, Marker> displayWarps = new HashMap<UUID, Marker>();
    /**
     * Runs while the plugin object is constructed, before onEnable.
     */
    PluginManager pm = getServer().getPluginManager();
    static Logger log = Bukkit.getLogger();

    /**
     * Prefix put before every log line and chat message.
     */
    public static String zenfac = ChatColor.AQUA + "[GardeDex] ";

    /**
     * Stays null when onEnable returns early, which is why onDisable checks it.
     */
    private Timer t;

    String currentVersionTitle;
	double currentVersion;
    
    @Override
    public void onEnable() {
    	
    	log.info(zenfac + "Loading ZenaFactions Dynmap Add-On...");

        saveDefaultConfig();

        // Presence is checked before isEnabled() below, which would throw on a null plugin.
        if(pm.getPlugin("ZenaFactions") == null) {

            log.severe(zenfac + "No install of ZenaFactions found. Install it first!");
            this.setEnabled(false);
            return;
        }

        if(pm.getPlugin("dynmap") == null) {

            log.severe(zenfac + "No install of dynmap found. Install it first!");
            this.setEnabled(false);
            return;
        }

        if(!pm.getPlugin("ZenaFactions").isEnabled()) {

            log.severe(zenfac + "Something went wrong with ZenaFactions." + "GardeDex can't work without ZenaFactions, please have a look at" + " the ZF errors in the server logs!");
            this.setEnabled(false);
            return;
        }

        // The cast relies on the dynmap plugin object implementing DynmapAPI.
        dapi = (DynmapAPI) pm.getPlugin("dynmap");

        Set<MarkerIcon> iconSet = new HashSet<MarkerIcon>();
        // A missing key gives null here, which makes makeIcon use the bundled icon.
        String iconloc = getConfig().getString("Warp icon");

        if(iconloc == null) getLogger().info(zenfac + "No custom warp icon specified in config. Using default one.");
        MarkerIcon warpIcon = makeIcon(iconloc);

        if(warpIcon == null) {

            Bukkit.getLogger().severe(zenfac + ChatColor.RED + "Something went " + "wrong in creating the marker! Check if your file is in PNG format " + "and is either 8x8, 16x16 or 32x32 pixels large.");
            setEnabled(false);
            return;

        } else
            iconSet.add(warpIcon);

        // The warp icon is the set's only allowed icon, and createWarpMarker uses it as element 0.
        ms = dapi.getMarkerAPI().createMarkerSet("ZFD", "ZenaFactions", iconSet, false);

        pm.registerEvents(new FQCChange(), this);
        pm.registerEvents(new WarpChange(), this);

        getCommand("updateMap").setExecutor(new UpdateMap());

        // The first full redraw runs on the server thread during enable, not through MapUpdate.
        updateWholeMap();
        updateAllWarpMarkers();
	        	
    	currentVersionTitle = getDescription().getVersion().trim();
    	// Each part counts a thousandth of the one before, so "1.2.3" becomes 1.002003 and "2.0"
    	// is newer. VersionTimer compares newer versions the same way.
    	currentVersion = versionNumber(currentVersionTitle);
	    
    	
    	// The interval is in hours and must be positive, because Timer.schedule rejects a zero or
    	// negative period.
    	long hourint = getConfig().getLong("Version check interval");
    	
    	t = new Timer();
        // The first check runs after a random delay under one second, then repeats on the timer's
        // own thread; for example, 24 hours gives a period of 86,400,000 ms.
        t.schedule(new VersionTimer(), ((long) (Math.random() * 1000)), (hourint * 1000 * 3600));
    }

    @Override
    public void onDisable() {

        log.info(zenfac + "disabling ZenaFactionsDynamp...");
        
        // Chunk markers are deleted one by one only when isEnabled() is false here; deleting the
        // marker set below removes its markers in any case.
        if(!this.isEnabled()) {

            for(Map.Entry<String, List<AreaMarker>> mEntry : displayMap.entrySet()) {

                for(AreaMarker a : mEntry.getValue()) a.deleteMarker();
            }
        }

        // Stops further version checks; t is null if enable stopped early.
        if(t != null) t.cancel();

        // ms is null when enable stopped before the marker set was created.
        if(ms == null) return;
        ms.deleteMarkerSet();
        
    }

    /**
     * Creating an instance starts its own thread at once, so claims and warps are redrawn off the
     * caller's thread, and a broadcast follows the redraw.
     */
    private static class MapUpdate implements Runnable {

        public MapUpdate() {

            Thread t = new Thread(this);
            t.start();
        }

        @Override
        public void run() {

            updateWholeMap();
            updateAllWarpMarkers();

            Bukkit.broadcastMessage(zenfac + ChatColor.DARK_GRAY + "updated dynmap!");
        }
    }

    /**
     * Returns at once, while the redraw continues in the background.
     */
    public static void mapUpdate() {

        new MapUpdate();
    }

    private static double versionNumber(String title) {

        double number = 0;
        String[] parts = title.split("\\.");
        // A part of 1000 or more spills into the previous place, so "1.1000" scores 2.0, the same
        // as "2.0"; a part that is not a number throws NumberFormatException.
        for(int i = 0; i < parts.length; i++) number += Double.valueOf(parts[i]) / Math.pow(1000, i);
        return number;
    }

	/**
	 * Inner class, so it reads currentVersion, currentVersionTitle and the config of this plugin
	 * instance from the timer thread.
	 */
	private class VersionTimer extends TimerTask{
		  public void run() {
			  
			  
			  log.info(zenfac + "Looking for a new version...");
			  String  newVersionTitle = getNewestVersion();
			  
			  // Null means the fetch or parse failed, so nothing is reported this round.
			  if(newVersionTitle == null) return;
			  double newVersion = versionNumber(newVersionTitle);
			  String msg;
			  
			  // Only a strictly higher number counts as new; an equal or lower one is reported as
			  // up to date.
			  if(newVersion > currentVersion) { 
				  msg = "New version: v" + newVersionTitle + " found! (Current version: v" + currentVersionTitle + ") "
						  + "Please update your ZenaFactions - Dynmap Install! You can download the new version from: "
						  + "https://dev.bukkit.org/projects/zenafactions-dynmap/files/latest";
				  
				  log.warning(zenfac + msg); 
				  } 
			  else { msg = ChatColor.DARK_GRAY + "Newest version: v" + newVersionTitle + ", current version: "
					  + currentVersionTitle + ", GardeDex is up to date!"; 
			  log.info(zenfac + msg); 
			  } 
			  
			  // Only operators who are online at this moment receive the message.
			  for(OfflinePlayer op : Bukkit.getOperators()) {
		
				  if(!op.isOnline()) continue;
				  Player p = op.getPlayer();
				  p.sendMessage(zenfac + ChatColor.DARK_GRAY + msg);	 
		  		}
		  	} 
		}

	/**
	 * Looks for the custom file under plugins/GardeDex relative to the working directory. If it is
	 * missing it falls back to the bundled /warp.png. If no stream can be opened at all, it
	 * disables the plugin and returns null.
	 */
	@Nullable
    private MarkerIcon makeIcon(String fileName) {

        InputStream in = null;
        if(fileName != null) {

            try {

                File file = new File("plugins/GardeDex/" + fileName.strip());
                in = new FileInputStream(file);

                getLogger().info(zenfac + "Using custom warp icon");

            } catch(FileNotFoundException e) {

                getLogger().info(zenfac + "Specified custom warp icon doesn't exist!");
                // Clearing the name sends control into the default-icon branch below.
                fileName = null;
            }
        }

        if(fileName == null) {

            in = this.getClass().getResourceAsStream("/warp.png");
            getLogger().info(zenfac + "Using default warp icon");
            fileName = "warp.png";
        }

        // Check if input is available
        if(in == null) {

            getLogger().severe("default png input stream is null!");
            this.setEnabled(false);
            return null;
        }

        // For "flag.png", the icon ID is "flag.png" and the label is "flag"; replaceAll removes
        // every ".png", not just the last one.
        String id = fileName.strip();
        String mName = fileName.replaceAll("\\.png", "");

        // Reuse an existing warp icon or create a new one

        try(InputStream icon = in) {

            // An icon already registered under this ID is reused; either way, try-with-resources
            // closes the stream.
            if(dapi.getMarkerAPI().getMarkerIcon(id) != null) return dapi.getMarkerAPI().getMarkerIcon(id);
            return dapi.getMarkerAPI().createMarkerIcon(id, mName, icon);

        } catch(IOException e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns one cell of a region grid (markerX, markerZ in 0..99) into a 16x16-block rectangle.
     * The region's sign pair picks the direction on each axis, and its position adds a
     * whole-region shift. The marker is also recorded in the region's list.
     */
    public static synchronized void createMarker(FactionQChunk FQC, Faction f, double markerX, double markerZ) {

        World w = null;

        // Use Overworld as world for the markers
        for(World ww : Bukkit.getWorlds()) {

            // If several worlds are NORMAL, the last one listed wins; w stays null if none is.
            if(ww.getEnvironment().equals(World.Environment.NORMAL)) w = ww;
        }

        // For example "reg" + "3.0" + "7.0"; the ID depends only on the region and the cell, so a
        // redraw recreates the same IDs after deleting the old markers.
        String markerName = FQC.getName() + String.valueOf(markerX) + String.valueOf(markerZ);

        double X[];
        double Z[];

        // A sign of 1 maps the cell onto the positive axis; otherwise the axis is mirrored. On a
        // negative axis, cell 3 spans blocks -48 to -32.
        if(FQC.getSign()[0] == FQC.getSign()[1]) {

            if(FQC.getSign()[0] == 1) {

                X = new double[]{markerX * 16, (markerX + 1) * 16};
                Z = new double[]{markerZ * 16, (markerZ + 1) * 16};

            } else {

                X = new double[]{ -1 * markerX * 16, -1 * (markerX - 1) * 16};
                Z = new double[]{ -1 * markerZ * 16, -1 * (markerZ - 1) * 16};
            }

        } else {

            if(FQC.getSign()[0] == 1) {

                X = new double[]{markerX * 16, (markerX + 1) * 16};
                Z = new double[]{ -1 * markerZ * 16, -1 * (markerZ - 1) * 16};

            } else {

                X = new double[]{ -1 * markerX * 16, -1 * (markerX - 1) * 16};
                Z = new double[]{markerZ * 16, (markerZ + 1) * 16};
            }
        }

        // Shift all coordinates by whole 100-chunk FQC regions to place the markers correctly

        int offsetX = ((int) FQC.getPos()[0]) / (100 * 16);
        // Integer division truncates toward zero, so 3300 gives 2 and a shift of 3200 blocks, and
        // -3300 gives -2.
        int offsetZ = ((int) FQC.getPos()[1]) / (100 * 16);

        X[0] += offsetX * (100 * 16);
        X[1] += offsetX * (100 * 16);

        Z[0] += offsetZ * (100 * 16);
        Z[1] += offsetZ * (100 * 16);

        // The label is the faction name, and the final false makes the marker non-persistent, so
        // claims are redrawn on each start.
        AreaMarker a = ms.createAreaMarker(markerName, f.getName(), false, w.getName(), X, Z, false);

        // Fill at 0.3 opacity, border of weight 1 at 0.5 opacity, both in the faction's colour.
        a.setFillStyle(0.3, f.getColour().asHex());
        a.setLineStyle(1, 0.5, f.getColour().asHex());

        // Save display here

        displayMap.get(FQC.getName()).add(a);

        // DEBUG
        Bukkit.getLogger().info(zenfac + "Created dynmap claim: " + "[" + String.valueOf(X[0]) + "," + String.valueOf(Z[0]) + "]:[" + String.valueOf(X[1]) + "," + String.valueOf(Z[1]) + "]");
    }

    /**
     * Rebuilds all claim markers from the region files in the four quadrant folders, region by
     * region.
     */
    public static void updateWholeMap() {

        // First, read all ZFQChunk data files

        String[] folders = new String[]{"Q1/", "Q2/", "Q3/", "Q4/"};

        for(String fstring : folders) {

            File dir = new File(ZenaCraft.App.FQChunk_db + fstring);
            File[] files = dir.listFiles((dir1, name) -> name.endsWith(".ser"));
            for(File file : files) {

                FactionQChunk data;

                // A file that can't be read is skipped, and the other regions are still drawn.
                try(FileInputStream in = new FileInputStream(file); ObjectInputStream obin = new ObjectInputStream(in)) {

                    // Read FQC here
                    data = (FactionQChunk) obin.readObject();

                } catch(IOException i) {

                    i.printStackTrace();
                    continue;

                } catch(ClassNotFoundException c) {

                    c.printStackTrace();
                    continue;
                }

                // The region's old markers are deleted before its list is replaced, so the same
                // IDs can be created again below.
                for(AreaMarker a : displayMap.getOrDefault(data.getName(), new ArrayList<AreaMarker>())) a.deleteMarker();
                // A fresh list must be in place before createMarker runs, because createMarker
                // appends to it.
                displayMap.put(data.getName(), new ArrayList<AreaMarker>());

                Bukkit.getLogger().info(zenfac + "Found FQC: " + data.getName());

                // Create the marker for each faction chunk

                byte[][] chunkdata = data.getChunkData();

                // The grid is always read as 100x100 cells, which matches the 100-chunk region
                // size used for the offset in createMarker.
                for(int x = 0; x < 100; x++) {

                    for(int z = 0; z < 100; z++) {

                        // A value of -1 marks an unclaimed chunk; any other byte is a faction ID,
                        // and IDs with no faction are skipped too.
                        if(chunkdata[x][z] == -1) continue;

                        byte fac = chunkdata[x][z];
                        Faction f = ZenaCraft.App.factionIOstuff.getFaction(fac);
                        if(f == null) continue;

                        createMarker(data, f, x, z);
                    }
                }
            }
        }
    }

    /**
     * The marker ID joins the warp name and faction name, and the marker is stored under the
     * warp's UUID, replacing any earlier entry.
     */
    public static synchronized void createWarpMarker(Warp w, Faction f) {

        Location loc = w.getLocation();

        String world = loc.getWorld().getName();
        String markerID = w.getName() + f.getName();
        String displayName = "[" + f.getName() + "] " + w.getName();

        Set<MarkerIcon> iconSet = ms.getAllowedMarkerIcons();
        MarkerIcon iconArray[] = new MarkerIcon[iconSet.size()];
        iconSet.toArray(iconArray);

        Marker m = ms.createMarker(markerID, displayName, world, loc.getX(), loc.getY(), loc.getZ(), iconArray[0], false);

        displayWarps.put(w.getID(), m);
    }

    /**
     * Deletes every warp marker and rebuilds them from each faction's warp list; it shares the
     * class lock with the other static synchronized methods.
     */
    public static synchronized void updateAllWarpMarkers() {

        for(Map.Entry<UUID, Marker> mEntry : displayWarps.entrySet()) {

            Marker m = mEntry.getValue();
            m.deleteMarker();
        }

        displayWarps.clear();

        for(Map.Entry<Byte, Faction> mEntry : ZenaCraft.App.factionIOstuff.getFactionList().entrySet()) {

            Faction f = mEntry.getValue();

            for(Warp w : f.getWarpList()) {

                log.info(zenfac + "created warp: [" + f.getName() + "] " + w.getName());
                createWarpMarker(w, f);
            }
        }
    }

    /**
     * Reads only the first line of the response, which must be a JSON array of objects. It takes
     * the last element's fileName and returns the text after its first hyphen, so "Name-1.4" gives
     * "1.4". Any failure (bad URL, network error, wrong JSON shape, no hyphen) logs the message
     * and returns null.
     */
    private String getNewestVersion() {

        try {

            URL url = new URL(getConfig().getString("Version check URL"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String response = reader.readLine();
            reader.close();

            JSONArray array = (JSONArray) JSONValue.parse(response);

            if(array.size() == 0) {

                log.warning("Updatefile is empty!");
                return null;
            }

            return ((String) ((JSONObject) array.get(array.size() - 1)).get("fileName")).split("-")[1].trim();

        } catch(Exception e) {

            log.info(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the live list, or null for a region that has not been drawn.
     */
    public static synchronized List<AreaMarker> getMarkers(String FQC) {

        return displayMap.get(FQC);
    }

    /**
     * Skips markers already in the list; the region's list must already exist.
     */
    public static synchronized void setMarker(String FQC, AreaMarker marker) {

        List<AreaMarker> currentList = displayMap.get(FQC);

        if(!currentList.contains(marker)) currentList.add(marker);
    }

    /**
     * Both branches leave the given list mapped to FQC.
     */
    public static synchronized void setMarkerList(String FQC, List<AreaMarker> markerList) {

        if(displayMap.containsKey(FQC)) displayMap.replace(FQC, markerList);
        else displayMap.put(FQC, markerList);
    }

    /**
     * Returns the live map itself, so changes made by callers affect later redraws.
     */
    public static synchronized HashMap<UUID, Marker> getWarpMarkerList() {

        return displayWarps;
    }

    public static synchronized Marker getWarpMarker(Warp w) {

        return displayWarps.get(w.getID());
    }

    public static synchronized void setWarpMarkerList(HashMap<UUID, Marker> hMap) {

        // Swaps the whole map; updateAllWarpMarkers deletes whatever markers the new map holds.
        displayWarps = hMap;
    }

    public static synchronized void setWarpMarker(Warp w, Marker a) {

        // Both branches store the marker under the warp's UUID.
        if(!displayWarps.containsKey(w.getID())) {

            displayWarps.put(w.getID(), a);

        } else displayWarps.replace(w.getID(), a);
    }
}
