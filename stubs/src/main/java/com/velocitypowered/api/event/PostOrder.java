// Stand-in for Velocity's com.velocitypowered.api.event.PostOrder.
package com.velocitypowered.api.event;

/**
 * The order in which listeners of one event are called, first to last.
 */
public enum PostOrder {
    FIRST, EARLY, NORMAL, LATE, LAST
}
