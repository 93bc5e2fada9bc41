/*
 * Enforces Discord linking on the proxy. After login, a player with no linked Discord ID is
 * disconnected and shown a code that is stored in the pending-verifications map. A linked player
 * is checked on an async task and is either disconnected with the returned reason or passed on to
 * the authorization check. While a player's UUID is in the unauthorized-players map, their chat is
 * denied unless it starts with /pin.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;

import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class RequiredLinkListeners {
    private final DiscordSynthesis main;

    public RequiredLinkListeners(DiscordSynthesis main) {
        this.main = main;
    }

    @Subscribe(order = PostOrder.EARLY)
    public void checkLink(PostLoginEvent event) {
        Player player = event.getPlayer();
        // Nothing is looked up unless at least one of the two modules is on. With only
        // AUTHORIZATION on, an unlinked player matches neither branch below and gets in without a
        // check.
        if (!ModuleGuard.isEnabled(main, Modules.LINK_REQUIRED) && !ModuleGuard.isEnabled(main, Modules.AUTHORIZATION))
            return;
        String playerDiscordID = main.getCore().getDatabase()
                .getPlayerDiscordID(player.getUniqueId().toString());
        if (ModuleGuard.isEnabled(main, Modules.LINK_REQUIRED) && playerDiscordID.isBlank()) {
            // The code is the key of the pending verification and reaches the player only by
            // replacing %code% in the not-linked message, so that message needs the placeholder.
            String code = SecureCodeGenerator.generateCode();
            main.getCore().getPendingVerifications().put(code, VerificationData.forPlayer(player.getUniqueId(),
                    player.getUsername()));
            player.disconnect(LegacyComponentSerializer.legacyAmpersand().deserialize(main.colorCode(
                    main.getCore().getMessagesConfig().getNotLinked().replace("%code%", code))));
        } else if (!playerDiscordID.isBlank()) {
            // The login event finishes without waiting for this task, so a player who is refused
            // is disconnected after already being connected.
            main.scheduleAsyncTask(() -> {
                try {
                    Tuple<Boolean, String> canLogin = main.getCore().getRequiredLinkingManager()
                            .canLogin(main.getPlayer(event.getPlayer().getUsername()));
                    // item1 is the verdict and item2 the refusal text, parsed with & colour codes.
                    if (!canLogin.item1) {
                        player.disconnect(LegacyComponentSerializer.legacyAmpersand().deserialize(canLogin.item2));
                    } else {
                        main.getCore().getAuthorizationManager()
                                .checkAuthorization(main.getPlayer(event.getPlayer().getUsername()));
                    }
                } catch (Exception e) {
                    // A failed check does not let the player in: the error is logged and the
                    // player disconnected.
                    main.getLogger().warning("Error checking player roles/authorization for "
                            + player.getUsername() + ": " + e.getMessage());
                    player.disconnect(LegacyComponentSerializer.legacyAmpersand().deserialize("There was an error checking Discord roles"));
                }
            });
        }
    }

    /**
     * FIRST so the denial is set before the chat relay, also EARLY, sees the message.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onChat(PlayerChatEvent event) {
        if (main.getCore().getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            // Only a message whose first word is "/pin", in any case, is let through, so the player
            // can still submit their PIN.
            if (!event.getMessage().toLowerCase().split(" ", 2)[0].equals("/pin")) {
                // For example, "/PIN 1234" lowercases to "/pin 1234" and its first word is "/pin",
                // so it passes. "/pinx" or an empty message is denied with the not-authorized
                // notice.
                MessageBuilder.create(main)
                        .text(main.getCore().getMessagesConfig().getNotAuthorized())
                        .sendTo(main.getPlayer(event.getPlayer().getUsername()));
                event.setResult(PlayerChatEvent.ChatResult.denied());
            }
        }
    }

}
