// Stand-in for Velocity's com.velocitypowered.api.plugin.PluginContainer.
package com.velocitypowered.api.plugin;

/**
 * A loaded plugin.
 */
public interface PluginContainer {
    PluginDescription getDescription();
}
