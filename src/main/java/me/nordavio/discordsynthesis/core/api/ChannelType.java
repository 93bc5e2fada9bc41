/*
 * Names eight channel categories, from chat sync to broadcast.
 */
package me.nordavio.discordsynthesis.core.api;

public enum ChannelType {
    CHATSYNC,
    COMMANDLOG,
    SERVERSTATUS,
    CONSOLE,
    LEAVEJOIN,
    DEATHLOG,
    REPORTS,
    BROADCAST
}
