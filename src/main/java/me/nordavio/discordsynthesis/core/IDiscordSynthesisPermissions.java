package me.nordavio.discordsynthesis.core;

import java.util.List;

/**
 * Permission and group access keyed by player name, not by UUID.
 */
public interface IDiscordSynthesisPermissions {
    List<String> getPlayerGroups(String playerName);
    void addGroup(String playerName, String groupName);
    void removeGroup(String playerName, String groupName);
    String getPlayerPrefix(String playerName);
    boolean hasPermission(String playerName, String permission);
    void addPermission(String playerName, String permission);
    void removePermission(String playerName, String permission);
    List<String> getPermissions(String player);
}
