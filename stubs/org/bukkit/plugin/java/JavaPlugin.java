// Stand-in for Bukkit's JavaPlugin: a plug-in's name, config, commands and enabled flag.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    public String name;
    public PluginDescriptionFile description;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private boolean enabled;
    private Config config;

    public Server getServer() {

        return Bukkit.getServer();
    }

    public Logger getLogger() {

        return Logger.getLogger(name);
    }

    public PluginDescriptionFile getDescription() {

        return description;
    }

    public PluginCommand getCommand(String name) {

        return commands.get(name);
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setEnabled(boolean enabled) {

        if(this.enabled == enabled) return;
        this.enabled = enabled;

        if(enabled) onEnable();
        else onDisable();
    }

    public void onEnable() {}

    public void onDisable() {}

    public void saveDefaultConfig() {

        File file = new File("plugins/" + name + "/config.yml");
        if(file.exists()) return;
        file.getParentFile().mkdirs();

        try(InputStream in = getClass().getResourceAsStream("/config.yml")) {

            Files.copy(in, file.toPath());

        } catch(IOException e) {

            throw new UncheckedIOException(e);
        }
    }

    public Config getConfig() {

        if(config != null) return config;

        // Throws when the file is missing, where Bukkit's getConfig yields an empty configuration
        // backed by the jar's defaults.
        try(InputStream in = new FileInputStream("plugins/" + name + "/config.yml")) {

            return config = new Config(new Yaml().load(in));

        } catch(IOException e) {

            throw new UncheckedIOException(e);
        }
    }

    public record Config(Map<String, Object> values) {

        /**
         * No jar defaults back this: an absent key gives null here and 0 from getLong.
         */
        public String getString(String key) {

            return values.get(key) == null ? null : values.get(key).toString();
        }

        public long getLong(String key) {

            return values.get(key) instanceof Number n ? n.longValue() : 0;
        }
    }
}
