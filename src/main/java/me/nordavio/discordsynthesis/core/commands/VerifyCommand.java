/*
 * Tells the sender whether a given username has a Discord ID on record. After a permission check
 * that also admits the console, it validates the name format. It then looks up the ID by UUID for
 * an online player or by name otherwise, and answers with fixed coloured texts.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.Optional;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.ValidationUtil;

/**
 * This class implements a command that can check if someone linked their account 
 * to discord or not.
 */
public class VerifyCommand implements IDiscordSynthesisCommand {

    @Override
    public String getName() {
        return "verify";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        new ConfigUtil(plugin);
        // A new repository is built on every call from the core database and the plugin logger.
        PlayerRepository playerRepository = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());

        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.verify")) return;

        // Only args[0] is read, and any extra arguments are ignored.
        if (args.length < 1) {
            MessageBuilder.create(plugin).text(
                "&cPlease enter a username!"
            ).sendTo(sender);
            return;
        }
        String username = args[0];

        if (!ValidationUtil.isValidMinecraftUsername(username)) {
            MessageBuilder.create(plugin).text(
                "&cInvalid username format!"
            ).sendTo(sender);
            return;
        }

        Optional<String> discordID;
        // For online players, the string that getUniqueId returns is parsed with UUID.fromString,
        // which throws IllegalArgumentException if the text is not a valid UUID.
        if (plugin.getPlayer(username).isOnline()) {
            discordID = playerRepository.getDiscordId(UUID.fromString(plugin.getPlayer(username).getUniqueId()));
        } else {
            discordID = playerRepository.getDiscordIdByName(username); // Works offline!
        }

        // Only whether an ID is present matters. The Discord ID itself is never shown to the
        // sender.
        if (discordID.isEmpty()) {
            MessageBuilder.create(plugin).text(
                "&cTheir account isn't connected!"
            ).sendTo(sender);
        } else {
            MessageBuilder.create(plugin).text(
                "&aTheir account is connected!"
            ).sendTo(sender);
        }
    }
}
