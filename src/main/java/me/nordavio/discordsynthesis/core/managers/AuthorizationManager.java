/*
 * Starts Discord-side authorization for players who have a linked Discord account.
 * checkAuthorization records the player in the core's unauthorized-player map and calls
 * sendAuthMessage. That method generates a code, stores it in the pending-authorization map and
 * sends the linked user a direct message with the code and Allow/Deny buttons. Last, the player is
 * told in game that they are not authorized. Both maps live on the core and are emptied on
 * shutdown.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;

import net.dv8tion.jda.api.components.actionrow.ActionRow;
import net.dv8tion.jda.api.components.buttons.Button;
import net.dv8tion.jda.api.components.buttons.ButtonStyle;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.utils.messages.MessageCreateBuilder;
import net.dv8tion.jda.api.utils.messages.MessageCreateData;

public class AuthorizationManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    private final PlayerRepository playerRepo;

    public AuthorizationManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        // The repository is built from the core's database at construction, so the core and its
        // database must be available before this manager is created.
        this.playerRepo = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
    }

    @Override
    public void initialize() {
    }

    @Override
    public void shutdown() {
        plugin.getCore().getUnauthorizedPlayers().clear();
        plugin.getCore().getPendingAuthorizations().clear();
    }

    @Override
    public void reload() {
    }

    public void checkAuthorization(IDSPlayer player) {
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.authorization")) {
            return;
        }

        if (!ModuleGuard.isEnabled(plugin, Modules.AUTHORIZATION)) {
            return;
        }

        // Players without a linked Discord ID return here and are never marked unauthorized.
        Optional<String> discordIdOptional = playerRepo.getDiscordId(UUID.fromString(player.getUniqueId()));
        if (discordIdOptional.isEmpty()) {
            return;
        }
        String discordId = discordIdOptional.get();

        // The player is recorded as unauthorized before the message is attempted, so the entry
        // stays even if the Discord user cannot be found or the message fails.
        plugin.getCore().getUnauthorizedPlayers().put(player.getUniqueId(), discordId);
        sendAuthMessage(player, discordId);

        plugin.getCore().getLoggingManager().log("Player (" + player.getUniqueId() + ") (" + player.getName() +
                ")  has been sent an authorization request");
        // Sent whether or not the Discord message succeeded, since sending is asynchronous and not
        // awaited.
        MessageBuilder.create(plugin).text(config.messages().getNotAuthorized()).sendTo(player);
    }

    private void sendAuthMessage(IDSPlayer player, String discordId) {
        Optional<User> userOptional = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordId);
        if (userOptional.isEmpty()) {
            ErrorHandler.warn(plugin.getLogger(),
                "Could not find Discord user for authorization",
                "userId", discordId);
            return;
        }
        User user = userOptional.get();

        // The code is stored keyed by its own value so /pin can map it to this Discord ID.
        String code = SecureCodeGenerator.generateCode();
        plugin.getCore().getPendingAuthorizations().put(code, discordId);

        // join blocks the calling thread until placeholder resolution completes; %date% becomes
        // Date.toString of the current time.
        String message = player.setPlaceholders(config.messages().getAuthorizationDiscordMessage()).join()
                .replace("%date%", new Date().toString())
                .replace("%code%", code);

        // The custom IDs btnAllow and btnDeny are what a button interaction reports, telling the
        // two choices apart.
        MessageCreateData data = new MessageCreateBuilder()
                .setContent(message)
                .addComponents(ActionRow.of(
                        Button.of(ButtonStyle.SUCCESS, "btnAllow", config.messages().getAllowText()),
                        Button.of(ButtonStyle.DANGER, "btnDeny", config.messages().getDenyText())
                ))
                .build();

        // Opening the channel and sending are both queued asynchronously; only a failure to open
        // the private channel reaches this error callback, while a failed send falls to the
        // default queue failure handling.
        user.openPrivateChannel().queue(channel -> channel.sendMessage(data).queue(), error -> {
            ErrorHandler.handle(plugin.getLogger(), (Exception) error,
                "Failed to send authorization message to player",
                "playerName", player.getName());
        });
    }
}
