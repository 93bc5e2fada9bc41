// Stand-in for Velocity's com.velocitypowered.api.plugin.PluginManager.
package com.velocitypowered.api.plugin;

import java.util.Optional;

/**
 * The loaded plugins, found by their lowercase id or by their main instance.
 */
public interface PluginManager {
    Optional<PluginContainer> getPlugin(String id);

    Optional<PluginContainer> fromInstance(Object instance);
}
