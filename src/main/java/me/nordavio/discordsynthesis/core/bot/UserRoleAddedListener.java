/*
 * Re-checks the linking requirement when a Discord role is added to a linked member. If canLogin
 * now refuses their online Minecraft player, that player is kicked, with the returned text as the
 * reason.
 */
package me.nordavio.discordsynthesis.core.bot;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.events.guild.member.GuildMemberRoleAddEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class UserRoleAddedListener extends ListenerAdapter {
    private IDiscordSynthesis main;

    public UserRoleAddedListener(IDiscordSynthesis main) {
        this.main = main;
    }

    @Override
    public void onGuildMemberRoleAdd(GuildMemberRoleAddEvent event) {
        // A blank result means the Discord user isn't linked, so there is no player to check. A
        // non-blank value must parse as a UUID, or UUID.fromString throws.
        String playerUUID = main.getCore().getDatabase().getPlayerUUIDFromDiscordID(event.getUser().getId());

        if (playerUUID.isBlank()) {
            return;
        }

        if (!ModuleGuard.isEnabled(main, Modules.LINK_REQUIRED)) {
            return;
        }

        IDSPlayer player = main.getPlayer(UUID.fromString(playerUUID));

        if (player == null || !player.isOnline()) {
            return;
        }

        Tuple<Boolean, String> canLogin = main.getCore().getRequiredLinkingManager().canLogin(player);

        if (!canLogin.item1) {
            // The kick is handed to the plugin's scheduler instead of running on the JDA event
            // thread.
            main.scheduleTask(() -> {
                main.kickPlayer(player, canLogin.item2);
            });
        }
    }
}
