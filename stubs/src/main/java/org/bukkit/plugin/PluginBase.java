// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

/** Names a plugin after its description and makes plugins equal by name. */
public abstract class PluginBase implements Plugin {
    @Override
    public final String getName() {
        return getDescription().getName();
    }

    @Override
    public final int hashCode() {
        return getName().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Plugin other && getName().equals(other.getName());
    }
}
