/*
 * Unlinks a Discord account: the sender's own, or another player's when a name is given and the
 * extra permission is held. Both paths read the stored Discord ID first and stop if it fails
 * validation. They then ask the group sync manager to desync the player and run unlink rewards
 * when that module is on. Last, they fire an AccountUnlinkedEvent with the UUID, name and old
 * Discord ID.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.api.events.AccountUnlinkedEvent;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.ValidationUtil;

public class DisconnectCommand implements IDiscordSynthesisCommand {
    
    @Override
    public String getName() {
        return "disconnect";
    }
    
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // Guard checks
        if (!PermissionGuard.requirePlayer(plugin, sender))
            return;
        if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.disconnect"))
            return;
        
        ConfigUtil config = new ConfigUtil(plugin);
        
        // Only args[0] is used; any further arguments are ignored.
        if (args.length > 0) {
            executeDisconnectOther(plugin, sender, args[0], config);
        } else {
            executeDisconnectSelf(plugin, sender, config);
        }
    }
    
    /**
     * Handles another player's account. The target's online state decides whether the Discord ID
     * and UUID come from the live player or from name lookups in the database.
     */
    private void executeDisconnectOther(IDiscordSynthesis plugin, IDSPlayer sender, String playerName, ConfigUtil config) {
        // Check if player has permission to disconnect others
        if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.disconnect.others"))
            return;
        
        // Validate player name
        if (!ValidationUtil.isValidMinecraftUsername(playerName)) {
            // The name is checked here, before any database lookup uses it.
            MessageBuilder.create(plugin).text("&cInvalid username format!").sendTo(sender);
            return;
        }
        
        // The next line calls isOnline on the result, so this relies on getPlayer returning a
        // non-null player even for a name that is not online.
        IDSPlayer targetPlayer = plugin.getPlayer(playerName);
        
        // Get Discord ID - by UUID for an online player, by name for an offline one
        String discordID;
        if (targetPlayer.isOnline())
            discordID = plugin.getCore().getDatabase().getPlayerDiscordID(targetPlayer.getUniqueId());
        else
            discordID = plugin.getCore().getDatabase().getPlayerDiscordIDFromName(playerName);
        
        // Validate Discord ID
        if (!ValidationUtil.isValidDiscordId(discordID)) {
            // A stored ID that fails validation is reported to the sender as not connected, and
            // nothing is desynced.
            MessageBuilder.create(plugin).text("&cTheir account isn't connected!").sendTo(sender);
            return;
        }
        
        // Get UUID for event
        String uuidString;
        // An offline target's UUID comes from the name lookup, read before the desync removes the row.
        if (targetPlayer.isOnline()) {
            uuidString = targetPlayer.getUniqueId();
        } else {
            // The result goes to UUID.fromString below, which throws if this lookup does not yield
            // a UUID string.
            uuidString = plugin.getCore().getDatabase().getPlayerUUIDFromName(playerName);
        }
        
        // Desync player
        plugin.getCore().getGroupSyncManager().desyncPlayer(targetPlayer);
        
        // If player is online, trigger unlink reward
        if (ModuleGuard.isEnabled(plugin, Modules.REWARDS) && targetPlayer.isOnline()) {
            // Offline targets are desynced but get no unlink reward here.
            plugin.getCore().getRewardsManager().onPlayerUnlink(targetPlayer);
        }
        
        // The event carries the name as the sender typed it, not a name read from storage.
        AccountUnlinkedEvent event = new AccountUnlinkedEvent(UUID.fromString(uuidString), playerName, discordID);
        plugin.getCore().getApiManager().callEvent(event);
        
        MessageBuilder.create(plugin).text("&aSuccessfully disconnected " + playerName + "!").sendTo(sender);
    }
    
    /**
     * Unlinks the sender. The Discord ID is read before the desync so the event at the end can
     * still report it.
     */
    private void executeDisconnectSelf(IDiscordSynthesis plugin, IDSPlayer sender, ConfigUtil config) {
        String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(sender.getUniqueId());
        
        // Validate Discord ID
        if (!ValidationUtil.isValidDiscordId(discordID)) {
            MessageBuilder.create(plugin).text("&cYour account isn't connected!").sendTo(sender);
            return;
        }
        
        // Desync player
        plugin.getCore().getGroupSyncManager().desyncPlayer(sender);
        
        // This path has no online check, unlike the other-player path, because the sender running
        // the command is the affected player.
        if (ModuleGuard.isEnabled(plugin, Modules.REWARDS))
            plugin.getCore().getRewardsManager().onPlayerUnlink(sender);
        
        AccountUnlinkedEvent event = new AccountUnlinkedEvent(UUID.fromString(sender.getUniqueId()), sender.getName(), discordID);
        plugin.getCore().getApiManager().callEvent(event);
        
        MessageBuilder.create(plugin).text("&aSuccessfully disconnected!").sendTo(sender);
    }
}
