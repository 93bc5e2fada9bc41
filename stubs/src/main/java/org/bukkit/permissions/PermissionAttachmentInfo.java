// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.permissions;

/** One effective permission of a {@link Permissible}. */
public class PermissionAttachmentInfo {
    private final String permission;

    public PermissionAttachmentInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
