// Stand-in for Velocity's com.velocitypowered.api.event.EventManager.
package com.velocitypowered.api.event;

/**
 * Holds the listeners (objects with {@link Subscribe} methods) of each plugin.
 */
public interface EventManager {
    void register(Object plugin, Object listener);

    void unregisterListener(Object plugin, Object listener);
}
