// Stand-in for Bukkit's plug-in manager: holds the plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public JavaPlugin getPlugin(String name) {

        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {

        return plugins.values();
    }

    public JavaPlugin addPlugin(String name, JavaPlugin plugin) {

        plugin.name = name;
        plugins.put(name, plugin);
        return plugin;
    }

    /**
     * Makes the plug-in that the plugin.yml on the class path names.
     */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {

        Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        JavaPlugin p = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();

        p.description = new PluginDescriptionFile(String.valueOf(yml.get("version")));
        for(Object c : ((Map<?, ?>) yml.get("commands")).keySet()) p.commands.put((String) c, new PluginCommand());
        return addPlugin((String) yml.get("name"), p);
    }

    /**
     * Ignores the plug-in; Bukkit refuses listeners from a plug-in that is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {

        listeners.add(listener);
    }

    /**
     * A handler's exception reaches the caller here, where Bukkit logs it and goes on to the other
     * handlers.
     */
    public void callEvent(Event event) throws ReflectiveOperationException {

        for(Listener l : listeners) {

            for(Method m : l.getClass().getMethods()) {

                if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) m.invoke(l, event);
            }
        }
    }
}
