// Stand-in for Velocity's com.velocitypowered.api.permission.PermissionSubject.
package com.velocitypowered.api.permission;

/**
 * Something whose permissions can be checked.
 */
public interface PermissionSubject {
    Tristate getPermissionValue(String permission);

    default boolean hasPermission(String permission) {
        return getPermissionValue(permission).asBoolean();
    }
}
