/*
 * Completes a Discord-side authorization with a code the player types in game. The core's
 * pending-authorization map holds codes against Discord user IDs. A valid code is removed, its
 * user is resolved through the bot, and authorizeButtonClicked is called with "btnAllow" and that
 * user's ID. Players with no linked Discord account get a fresh verification code to link with
 * instead.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.Optional;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;

import net.dv8tion.jda.api.entities.User;

public class PinCommand implements IDiscordSynthesisCommand {
    @Override
    public String getName() {
        return "pin";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        ConfigUtil config = new ConfigUtil(plugin);
        PlayerRepository repo = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());

        // isEnabled gets no sender, so a disabled module ends the command without a reply, even
        // before the player check.
        if (!ModuleGuard.isEnabled(plugin, Modules.AUTHORIZATION))
            return;

        if (!PermissionGuard.requirePlayer(plugin, sender))
            return;

        if (repo.getDiscordId(UUID.fromString(sender.getUniqueId())).isEmpty()) {
            // The message names a code to link with, stored as at a refused login.
            String code = SecureCodeGenerator.generateCode();
            plugin.getCore().getPendingVerifications().put(code, VerificationData.forPlayer(UUID.fromString(sender.getUniqueId()), sender.getName()));
            // Every %code% in the configured not-linked message is replaced by the newly stored
            // code.
            MessageBuilder.create(plugin).text(config.messages().getNotLinked().replace("%code%", code)).sendTo(sender);
            return;
        }

        if (args.length == 0) {
            MessageBuilder.create(plugin)
                    .text(config.messages().getEnterCode())
                    .sendTo(sender);

            return;
        }

        String code = args[0];

        // Only ASCII letters and digits pass, and at least one is needed, so "ab-12" or an empty
        // argument is rejected before the map lookup.
        if (!code.matches("[a-zA-Z0-9]+")) {
            MessageBuilder.create(plugin)
                    .text(config.messages().getInvalidCode())
                    .sendTo(sender);

            return;
        }

        if (!plugin.getCore().getPendingAuthorizations().containsKey(code)) {
            MessageBuilder.create(plugin)
                    .text(config.messages().getInvalidCode())
                    .sendTo(sender);

            return;
        }

        String targetID = plugin.getCore().getPendingAuthorizations().get(code);
        // The code is removed before the user is resolved, so a code whose Discord user cannot be
        // found is still spent and cannot be retried.
        plugin.getCore().getPendingAuthorizations().remove(code);
        Optional<User> optUser = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), targetID);
        if (optUser.isEmpty()) {
                MessageBuilder.create(plugin)
                    .text(config.messages().getInvalidCode())
                    .sendTo(sender);

            return;
        }
        User user = optUser.get();

        // The resolved User's ID is passed on, and this method sends the player no confirmation of
        // its own.
        plugin.authorizeButtonClicked("btnAllow", user.getId());
    }

}
