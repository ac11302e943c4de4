/*
 * Runs GardeDex end to end on in-memory Bukkit, ZenaFactions and dynmap classes. setUp clears the
 * plugins folder and the static faction map, adds faction Red (ID 1) with warp home, and saves
 * region r1 with chunk 3,5 claimed. enable writes config.yml and starts a fresh server. markers()
 * reads the set ZFD, and waitFor polls the player's messages.
 */
package GardeDex;

import static org.junit.jupiter.api.Assertions.*;

import ZenaCraft.events.FQCChangeEvent;
import ZenaCraft.events.WarpChangeEvent;
import ZenaCraft.objects.Faction;
import ZenaCraft.objects.FactionQChunk;
import ZenaCraft.objects.Warp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Main;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.AreaMarker;
import org.dynmap.markers.Marker;
import org.dynmap.markers.MarkerSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AppTest {

    Player player = new Player();
    /**
     * versionCheckTellsOperators repoints this at its own server before enabling.
     */
    String versionURL = "http://127.0.0.1:1/";
    Location location = new Location(new World("world", World.Environment.NORMAL), 10, 64, 20);
    Faction faction = new Faction((byte) 1, "Red", new Faction.Colour(0xFF0000), new ArrayList<>());
    FactionQChunk region = new FactionQChunk("r1", new double[]{0, 0}, new int[]{1, 1});

    @BeforeEach
    void setUp() throws Exception {

        // Reverse order deletes each file before its folder, so folders are empty when they are
        // deleted.
        if(new File("plugins").exists()) Files.walk(Path.of("plugins")).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        // The faction map is static and outlives each test instance, so it is emptied first.
        ZenaCraft.App.factionIOstuff.getFactionList().clear();
        ZenaCraft.App.factionIOstuff.getFactionList().put(faction.getID(), faction);
        faction.getWarpList().add(new Warp("home", location, UUID.randomUUID()));
        region.getChunkData()[3][5] = 1;
        save("Q1/", region);
    }

    static void save(String folder, FactionQChunk FQC) throws Exception {

        File file = new File(ZenaCraft.App.FQChunk_db + folder + FQC.getName() + ".ser");
        file.getParentFile().mkdirs();
        try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {

            out.writeObject(FQC);
        }
    }

    JavaPlugin enable(boolean zenaFactions, String config) throws Exception {

        Files.createDirectories(Path.of("plugins/GardeDex"));
        // Written before enabling, so the plug-in reads this file; config appends lines such as
        // Warp icon.
        Files.writeString(Path.of("plugins/GardeDex/config.yml"), "Version check interval: 24\nVersion check URL: " + versionURL + "\n" + config);
        JavaPlugin p = Main.start(zenaFactions);
        // The player is made operator and put online before enabling, so messages from onEnable
        // onward reach player.messages.
        Bukkit.getOperators().add(player);
        Bukkit.getServer().getOnlinePlayers().add(player);
        p.setEnabled(true);
        return p;
    }

    static MarkerSet markers() {

        // Gives null when no set ZFD exists, as the disabling tests assert.
        return ((DynmapAPI) Bukkit.getServer().getPluginManager().getPlugin("dynmap")).getMarkerAPI().getMarkerSet("ZFD");
    }

    void waitFor(String text) throws InterruptedException {

        // Up to 100 polls 50 ms apart, about 5 seconds; on failure all received messages are
        // shown.
        for(int i = 0; i < 100 && player.messages.stream().noneMatch(m -> m.contains(text)); i++) Thread.sleep(50);
        assertTrue(player.messages.stream().anyMatch(m -> m.contains(text)), player.messages.toString());
    }

    @Test
    void startDrawsClaimsAndWarps() throws Exception {

        FactionQChunk mirrored = new FactionQChunk("r2", new double[]{-2000, 100}, new int[]{-1, 1});
        mirrored.getChunkData()[3][5] = 1;
        save("Q2/", mirrored);
        enable(true, "");

        assertEquals(2, markers().areaMarkers.size());
        AreaMarker a = markers().areaMarkers.get("r13.05.0");
        assertEquals("Red", a.label);
        assertEquals(0xFF0000, a.fillColor);
        // Chunk 3,5 of r1 at position 0,0 spans 16 blocks per axis: x runs from 3*16 to 4*16 and z
        // from 5*16 to 6*16.
        assertArrayEquals(new double[]{48, 64}, a.x);
        assertArrayEquals(new double[]{80, 96}, a.z);
        a = markers().areaMarkers.get("r23.05.0");
        assertArrayEquals(new double[]{-1648, -1632}, a.x);
        assertArrayEquals(new double[]{80, 96}, a.z);

        // Warp IDs join the warp and faction names; the label puts the faction name in brackets
        // first.
        Marker m = markers().markers.get("homeRed");
        assertEquals("[Red] home", m.label());
        assertArrayEquals(new double[]{10, 64, 20}, new double[]{m.x(), m.y(), m.z()});
        assertEquals("warp", m.icon().label());
    }

    @Test
    void startWithoutZenaFactionsOrWithBadIconDisables() throws Exception {

        assertFalse(enable(false, "").isEnabled());
        assertNull(markers());

        Files.writeString(Path.of("plugins/GardeDex/text.png"), "not a picture");
        assertFalse(enable(true, "Warp icon: text.png").isEnabled());
        assertNull(markers());

        // A configured icon file that does not exist is not fatal; the warp keeps the icon
        // labelled warp.
        assertTrue(enable(true, "Warp icon: missing.png").isEnabled());
        assertEquals("warp", markers().markers.get("homeRed").icon().label());
    }

    @Test
    void updateMapDrawsAgainWithoutDoubles() throws Exception {

        enable(true, "");
        // The message is awaited because it may arrive after dispatchCommand returns.
        assertTrue(Bukkit.getServer().dispatchCommand(player, "updateMap"));
        waitFor("updated dynmap!");

        // Counts match a single draw, so the redraw replaced markers instead of adding copies.
        assertEquals(1, markers().areaMarkers.size());
        assertEquals(1, App.getMarkers("r1").size());
        assertEquals(1, markers().markers.size());
    }

    @Test
    void changeEventsAddAndDeleteMarkers() throws Exception {

        enable(true, "");
        PluginManager pm = Bukkit.getServer().getPluginManager();
        // r3 is never saved, so its marker can only come from the event.
        FactionQChunk unsaved = new FactionQChunk("r3", new double[]{0, 0}, new int[]{1, 1});

        unsaved.getChunkData()[7][8] = 1;
        pm.callEvent(new FQCChangeEvent(unsaved, 7, 8));
        assertEquals("Red", markers().areaMarkers.get("r37.08.0").label);
        // With the chunk back at -1, the listener deletes the marker and draws none.
        unsaved.getChunkData()[7][8] = -1;
        pm.callEvent(new FQCChangeEvent(unsaved, 7, 8));
        assertNull(markers().areaMarkers.get("r37.08.0"));
        assertTrue(App.getMarkers("r3").isEmpty());

        Warp gate = new Warp("gate", location, UUID.randomUUID());
        pm.callEvent(new WarpChangeEvent(gate, faction, false));
        assertEquals("[Red] gate", markers().markers.get("gateRed").label());
        pm.callEvent(new WarpChangeEvent(gate, faction, true));
        assertNull(markers().markers.get("gateRed"));
        assertNull(App.getWarpMarker(gate));
    }

    @Test
    void disablingDropsTheMarkerSet() throws Exception {

        enable(true, "").setEnabled(false);
        assertNull(markers());
    }

    @Test
    void versionCheckTellsOperators() throws Exception {

        // A one-element array lets the handler read a value the test changes between enables.
        String[] newest = {"9.9.9"};
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {

            // Two file names; the message expected below names 9.9.9, from the second.
            byte[] body = ("[{\"fileName\":\"GardeDex-0.1-a.jar\"},{\"fileName\":\"GardeDex-" + newest[0] + "-b.jar\"}]").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        versionURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        try {

            enable(true, "");
            waitFor("New version: v9.9.9 found! (Current version: v1.0.0)");
            newest[0] = "1.0.0";
            // This is a new server but the same player, so older messages stay; waitFor needs only
            // the new one.
            enable(true, "");
            waitFor("GardeDex is up to date!");

        } finally {

            // Stopping in finally releases the port even if a wait fails.
            server.stop(0);
        }
    }
}
