/*
 * Links a player's Minecraft account to a Discord account through the core's shared map of pending
 * verification codes. With no argument it creates a code, stores it as player-initiated and shows
 * it to the player. With a code it looks for a Discord-initiated entry, validates its Discord ID
 * and writes the link through PlayerRepository. After a link it runs rewards, configured commands,
 * group sync and an AccountLinkedEvent, in that order. Players already linked are stopped before
 * either path.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.api.events.AccountLinkedEvent;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;
import me.nordavio.discordsynthesis.core.util.ValidationUtil;

public class ConnectCommand implements IDiscordSynthesisCommand {
    
    @Override
    public String getName() {
        return "connect";
    }
    
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // Guard checks
        if (!PermissionGuard.requirePlayer(plugin, sender))
            return;
        if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.connect"))
            return;
        
        ConfigUtil config = new ConfigUtil(plugin);
        PlayerRepository repo = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
        // UUID.fromString throws IllegalArgumentException if getUniqueId does not return a
        // standard UUID string.
        UUID uuid = UUID.fromString(sender.getUniqueId());
        
        // Check if already linked
        if (repo.isLinked(uuid)) {
            MessageBuilder.create(plugin).text(config.messages().getAlreadyConnected()).sendTo(sender);
            return;
        }
        
        if (args.length == 0) {
            // Generate new verification code
            String code = SecureCodeGenerator.generateCode();
            // The code maps to the player's UUID and name, and nothing in this branch removes the
            // entry again.
            plugin.getCore().getPendingVerifications().put(code, VerificationData.forPlayer(uuid, sender.getName()));
            
            MessageBuilder.create(plugin).text("&aYour verification code is: &e" + code).sendTo(sender);
            MessageBuilder.create(plugin).text("&aEnter this code in Discord using /connect <code>.").sendTo(sender);
            return;
        }
        
        String code = args[0];
        
        // Check if code exists in pending verifications
        if (!plugin.getCore().getPendingVerifications().containsKey(code)) {
            MessageBuilder.create(plugin).text(config.messages().getInvalidCode()).sendTo(sender);
            return;
        }
        
        VerificationData data = plugin.getCore().getPendingVerifications().get(code);
        
        // Ensure this is a Discord-initiated verification
        if (data.isPlayerInitiated()) {
            MessageBuilder.create(plugin)
                .text("&cThis code was generated from Minecraft. Please enter it in Discord instead.")
                .sendTo(sender);
            return;
        }
        
        String discordId = data.getDiscordId();
        
        // Validate Discord ID
        if (!ValidationUtil.isValidDiscordId(discordId)) {
            MessageBuilder.create(plugin).text("&cInvalid Discord ID. Please try again.").sendTo(sender);
            // A bad ID makes the entry useless, so it is dropped. A failed link below keeps its
            // entry instead.
            plugin.getCore().getPendingVerifications().remove(code);
            return;
        }
        
        // Link accounts
        if (!repo.linkAccounts(uuid, sender.getName(), discordId)) {
            MessageBuilder.create(plugin).text("&cFailed to link accounts. Please try again.").sendTo(sender);
            return;
        }
        
        MessageBuilder.create(plugin).text(config.messages().getSuccessfullyConnected()).sendTo(sender);
        // The code is removed only after a successful link, so entering it again afterwards
        // reports an invalid code.
        plugin.getCore().getPendingVerifications().remove(code);
        
        if (ModuleGuard.isEnabled(plugin, Modules.REWARDS))
            plugin.getCore().getRewardsManager().onPlayerLink(sender);
        
        // Every %p% in each configured command is replaced by the player's name, e.g. "give %p%
        // diamond 1" for player1 becomes "give player1 diamond 1". Each command is logged before
        // it is dispatched.
        for (String command : config.synchronization().getCommands()) {
            command = command.replace("%p%", sender.getName());
            plugin.getCore().getLoggingManager().log("Dispatching command: " + command);
            plugin.dispatchCommand(command);
        }
        
        plugin.getCore().getGroupSyncManager().syncPlayer(sender);
        
        // The Discord name for the event is looked up through the bot only after all the side
        // effects above have run.
        String discordName = DiscordUtil.getDiscordName(plugin.getCore().getDiscordBot().getBot(), discordId);
        AccountLinkedEvent event = new AccountLinkedEvent(uuid, sender.getName(), discordId, discordName);
        plugin.getCore().getApiManager().callEvent(event);
    }
}
