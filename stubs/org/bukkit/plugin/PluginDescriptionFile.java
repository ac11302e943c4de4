// Stand-in for what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

public record PluginDescriptionFile(String getVersion) {}
