package me.nordavio.discordsynthesis.core.util;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;

/**
 * Utility for permission checking in commands and listeners.
 *
 * <p>Provides quick methods to check permissions and send error messages.</p>
 *
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class PermissionGuard {

    /**
     * Checks if a player has permission.
     *
     * @param plugin The plugin instance
     * @param player Player handle
     * @param permission Permission to check
     * @return true if player has permission, false otherwise
     */
    public static boolean hasPermission(IDiscordSynthesis plugin, IDSPlayer player, String permission) {
        // Permissions are looked up by the player's unique id, not the handle.
        return plugin.getDSPermissions().hasPermission(player.getUniqueId(), permission);
    }

    /**
     * Checks if a player has permission and sends error message if not.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param permission Permission to check
     * @return true if player has permission, false otherwise
     */
    public static boolean checkPermission(IDiscordSynthesis plugin, IDSPlayer player, String permission) {
        // On denial the configured no-permission message is sent through MessageBuilder, so it
        // gets the prefix.
        if (!plugin.getDSPermissions().hasPermission(player.getUniqueId(), permission)) {
            ConfigUtil config = new ConfigUtil(plugin);
            MessageBuilder.create(plugin)
                    .text(config.messages().getNoPermission())
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Checks if a player has permission and sends custom error message if not.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param permission Permission to check
     * @param customMessage Custom error message
     * @return true if player has permission, false otherwise
     */
    public static boolean checkPermission(IDiscordSynthesis plugin, IDSPlayer player, String permission, String customMessage) {
        if (!plugin.getDSPermissions().hasPermission(player.getUniqueId(), permission)) {
            MessageBuilder.create(plugin)
                    .text(plugin.colorCode(customMessage))
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Validates that the sender is a player (not console).
     *
     * @param plugin The plugin instance
     * @param player The player
     * @return true if player is actually a player, false otherwise
     */
    public static boolean requirePlayer(IDiscordSynthesis plugin, IDSPlayer player) {
        // Non-players get a fixed red message; this path also covers the console sender.
        if (!player.isPlayer()) {
            ConfigUtil config = new ConfigUtil(plugin);
            MessageBuilder.create(plugin)
                    .text("&cThis command can only be executed by a player!")
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Validates that the sender is a player with custom error message.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param errorMessage Error message
     * @return true if player is actually a player, false otherwise
     */
    public static boolean requirePlayer(IDiscordSynthesis plugin, IDSPlayer player, String errorMessage) {
        if (!player.isPlayer()) {
            MessageBuilder.create(plugin)
                    .text(errorMessage)
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Checks if a player has any of the specified permissions.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param permissions Permissions to check
     * @return true if player has at least one permission, false otherwise
     */
    public static boolean checkAnyPermission(IDiscordSynthesis plugin, IDSPlayer player, String... permissions) {
        // Any one match passes; an empty list always fails and sends the no-permission message.
        for (String permission : permissions) {
            if (plugin.getDSPermissions().hasPermission(player.getUniqueId(), permission)) {
                return true;
            }
        }

        ConfigUtil config = new ConfigUtil(plugin);
        MessageBuilder.create(plugin)
                .text(config.messages().getNoPermission())
                .sendTo(player);
        return false;
    }

    /**
     * Checks if a player has all specified permissions.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param permissions Permissions to check
     * @return true if player has all permissions, false otherwise
     */
    public static boolean checkAllPermissions(IDiscordSynthesis plugin, IDSPlayer player, String... permissions) {
        // Fails at the first missing permission and sends one message; an empty list passes.
        for (String permission : permissions) {
            if (!plugin.getDSPermissions().hasPermission(player.getUniqueId(), permission)) {
                ConfigUtil config = new ConfigUtil(plugin);
                MessageBuilder.create(plugin)
                        .text(config.messages().getNoPermission())
                        .sendTo(player);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks permission, but allows console senders to bypass.
     *
     * @param plugin The plugin instance
     * @param player The player
     * @param permission Permission to check
     * @return true if console or player has permission, false otherwise
     */
    public static boolean checkPermissionOrConsole(IDiscordSynthesis plugin, IDSPlayer player, String permission) {
        // Non-player senders skip the check entirely and get no message.
        if (!player.isPlayer()) {
            // Console always has permission
            return true;
        }
        return checkPermission(plugin, player, permission);
    }
}
