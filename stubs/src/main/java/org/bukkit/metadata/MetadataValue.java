// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
