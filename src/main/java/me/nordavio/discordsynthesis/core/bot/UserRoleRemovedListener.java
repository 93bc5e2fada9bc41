/*
 * Mirrors the role-added check for role removals. Losing a Discord role can leave a linked, online
 * player failing canLogin, and such a player is then kicked with the reason canLogin returns.
 */
package me.nordavio.discordsynthesis.core.bot;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.events.guild.member.GuildMemberRoleRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class UserRoleRemovedListener extends ListenerAdapter {
    private IDiscordSynthesis main;

    public UserRoleRemovedListener(IDiscordSynthesis main) {
        this.main = main;
    }

    @Override
    public void onGuildMemberRoleRemove(GuildMemberRoleRemoveEvent event) {
        String playerUUID = main.getCore().getDatabase().getPlayerUUIDFromDiscordID(event.getUser().getId());

        if (playerUUID.isBlank()) {
            return;
        }

        if (!ModuleGuard.isEnabled(main, Modules.LINK_REQUIRED)) {
            return;
        }

        IDSPlayer player = main.getPlayer(UUID.fromString(playerUUID));

        // Only players currently online are checked; unknown or offline players are left alone.
        if (player == null || !player.isOnline()) {
            return;
        }

        Tuple<Boolean, String> canLogin = main.getCore().getRequiredLinkingManager().canLogin(player);

        if (!canLogin.item1) {
            // The second item of canLogin's result becomes the kick message, and the kick runs
            // through scheduleTask, off the JDA event thread.
            main.scheduleTask(() -> {
                main.kickPlayer(player, canLogin.item2);
            });
        }
    }
}
