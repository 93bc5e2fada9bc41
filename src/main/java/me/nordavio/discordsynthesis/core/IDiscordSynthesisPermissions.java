package me.nordavio.discordsynthesis.core;

import java.util.List;

/**
 * Permission and group access keyed by the player's UUID string, not by name.
 */
public interface IDiscordSynthesisPermissions {
    List<String> getPlayerGroups(String playerId);
    void addGroup(String playerId, String groupName);
    void removeGroup(String playerId, String groupName);
    String getPlayerPrefix(String playerId);
    boolean hasPermission(String playerId, String permission);
    void addPermission(String playerId, String permission);
    void removePermission(String playerId, String permission);
    List<String> getPermissions(String playerId);
}
