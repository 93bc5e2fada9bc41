/*
 * Turns platform player events into calls on the core events manager, filtering chat and commands
 * first. Chat is offered to any pending report input before anything else. It is then kept out of
 * syncing when the player's server is blacklisted or the player holds the chat-sync bypass
 * permission. Commands are skipped while report input is pending or on a blacklisted server. Join,
 * leave, switch, death, advancement, vanish and appear events are forwarded without filtering, and
 * the boolean results are false except when report input took the chat message.
 */
package me.nordavio.discordsynthesis.core.listeners;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.reporting.ReportInputHandler;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

public class ListenerBridge {
    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;

    public ListenerBridge(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    public boolean handleChat(IDSPlayer player, String message) {
        // A player UUID string that is not a valid UUID makes UUID.fromString throw. If
        // processInput declines the message, it falls through to the normal chat-sync checks.
        if (ReportInputHandler.hasPendingInput(UUID.fromString(player.getUniqueId()))) {
            if (ReportInputHandler.processInput(plugin, player, message)) {
                return true;
            }
        }
        
        if (isPlayerOnBlacklistedServer(player)) {
            return false;
        }
        
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.chatsync")) {
            return false;
        }

        plugin.getCore().getEventsManager()
                .onChatMessage(player, message, false, "");

        
        return false;
    }

    public boolean handleCommand(IDSPlayer player, String command) {
        // Commands typed while report input is pending are neither taken as report input nor
        // synced.
        if (ReportInputHandler.hasPendingInput(UUID.fromString(player.getUniqueId()))) {
            return false;
        }

        if (isPlayerOnBlacklistedServer(player)) {
            return false;
        }

        plugin.getCore().getEventsManager().onCommand(player, command);
        return false;
    }

    public void handleJoin(IDSPlayer player) {
        plugin.getCore().getEventsManager().onJoin(player);
    }

    public void handleLeave(IDSPlayer player) {
        plugin.getCore().getEventsManager().onLeave(player);
    }

    public void handleServerSwitch(IDSPlayer player, String fromServer, String toServer) {
        plugin.getCore().getEventsManager().onSwitchServers(player, fromServer, toServer);
    }

    public void handleDeath(IDSPlayer player, String deathMessage) {
        plugin.getCore().getEventsManager().onDeath(player, deathMessage);
    }

    public void handleAdvancement(IDSPlayer player, String advancement) {
        plugin.getCore().getEventsManager().onAdvancement(player, advancement);
    }

    private boolean isPlayerOnBlacklistedServer(IDSPlayer player) {
        String serverName = player.getServerName();
        // A player with no server name is never treated as being on a blacklisted server.
        if (serverName == null || serverName.isEmpty()) {
            return false;
        }
        
        return config.core().getBlacklistedServers().contains(serverName);
    }
    
    /**
     * Returns true exactly when the chat-sync config has channels turned off.
     */
    public boolean shouldProcessChat() {
        // Only handle chat messages if useChannels is disabled
        if (config.chatSync().isUseChannels()) {
            return false;
        }
        return true;
    }

    public void handleVanish(IDSPlayer player) {
        plugin.getCore().getEventsManager().onVanish(player);
    }

    public void handleAppear(IDSPlayer player) {
        plugin.getCore().getEventsManager().onAppear(player);
    }
}
