// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.permissions;

/** A plugin's grant on a {@link Permissible}; what it holds is up to the host. */
public class PermissionAttachment {
}
