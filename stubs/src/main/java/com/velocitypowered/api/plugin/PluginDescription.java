// Stand-in for Velocity's com.velocitypowered.api.plugin.PluginDescription.
package com.velocitypowered.api.plugin;

import java.util.Optional;

/**
 * What a plugin's velocity-plugin.json says about it.
 */
public interface PluginDescription {
    Optional<String> getVersion();
}
