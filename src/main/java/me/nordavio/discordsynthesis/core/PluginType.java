/*
 * Lists three platform kinds: Spigot, BungeeCord and Velocity.
 */
package me.nordavio.discordsynthesis.core;

public enum PluginType {
    SPIGOT,
    BUNGEECORD,
    VELOCITY
}
