// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.permissions;

/** A named permission node. */
public class Permission {
    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
