// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
