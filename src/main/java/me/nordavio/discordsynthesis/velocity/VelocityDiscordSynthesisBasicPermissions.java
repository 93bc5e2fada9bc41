package me.nordavio.discordsynthesis.velocity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDiscordSynthesisPermissions;

/**
 * Fallback used when no permission plugin is present: it can only check permissions, and only for
 * online players, using Velocity's own permission check.
 */
public class VelocityDiscordSynthesisBasicPermissions implements IDiscordSynthesisPermissions {
    private DiscordSynthesis plugin;

    public VelocityDiscordSynthesisBasicPermissions(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getPlayerPrefix(String playerId) {
        return "";
    }

    @Override
    public boolean hasPermission(String playerId, String permission) {
        try {
            // Offline players and malformed UUIDs both read as not having the permission.
            return plugin.getServer().getPlayer(UUID.fromString(playerId)).map(player -> player.hasPermission(permission)).orElse(false);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void addPermission(String playerId, String permission) {
        // no op, since we don't handle stuff here.
    }

    @Override
    public void removePermission(String playerId, String permission) {
        // no op, since we don't handle stuff here.
    }

    @Override
    public List<String> getPermissions(String playerId) {
        // returns empty list, because we do NOT have permission handling except checking if a player has the specified permission.
        return new ArrayList<>();
    }

    @Override
    public List<String> getPlayerGroups(String playerId) {
        // returns empty list, because we do NOT have permission handling except checking if a player has the specified permission.
        return new ArrayList<>();
    }

    @Override
    public void addGroup(String playerId, String groupName) {
        // no op, since we don't handle stuff here.
    }

    @Override
    public void removeGroup(String playerId, String groupName) {
        // no op, since we don't handle stuff here.
    }

}
