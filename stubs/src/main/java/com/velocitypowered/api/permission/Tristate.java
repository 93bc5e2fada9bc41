// Stand-in for Velocity's com.velocitypowered.api.permission.Tristate.
package com.velocitypowered.api.permission;

/**
 * A permission that is set true, set false, or not set at all.
 */
public enum Tristate {
    TRUE, FALSE, UNDEFINED;

    public boolean asBoolean() {
        return this == TRUE;
    }

    public static Tristate fromBoolean(boolean value) {
        return value ? TRUE : FALSE;
    }
}
