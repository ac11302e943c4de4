// Stand-in for the ZenaFactions plug-in: where its region files lie, and its factions.
package ZenaCraft;

import ZenaCraft.objects.Faction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class App extends JavaPlugin {

    public static String FQChunk_db = "plugins/ZenaFactions/FQChunks/";
    public static FactionIO factionIOstuff = new FactionIO();

    @Override
    public void onEnable() {

        for(String q : new String[]{"Q1/", "Q2/", "Q3/", "Q4/"}) new File(FQChunk_db + q).mkdirs();
    }

    public static class FactionIO {

        private final Map<Byte, Faction> factions = new HashMap<>();

        public Faction getFaction(byte id) {

            return factions.get(id);
        }

        public Map<Byte, Faction> getFactionList() {

            return factions;
        }
    }
}
