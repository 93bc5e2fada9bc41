/*
 * Forwards Discord guild bans and unbans to BanSyncManager, and does nothing if no such manager is
 * registered. A ban first fetches the newest ban entry from the audit log to recover the reason
 * and the moderator. An unban is passed on with only the user ID.
 */
package me.nordavio.discordsynthesis.core.bot.listeners;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.managers.BanSyncManager;

import net.dv8tion.jda.api.audit.ActionType;
import net.dv8tion.jda.api.audit.AuditLogEntry;
import net.dv8tion.jda.api.events.guild.GuildBanEvent;
import net.dv8tion.jda.api.events.guild.GuildUnbanEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class DiscordBanListener extends ListenerAdapter {

    private final IDiscordSynthesis plugin;

    public DiscordBanListener(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onGuildBan(GuildBanEvent event) {
        BanSyncManager manager = plugin.getCore().getManagerRegistry()
                .get(BanSyncManager.class).orElse(null);
        if (manager == null) return;

        String discordUserId = event.getUser().getId();

        // The request is asynchronous, so the sync happens in the callback. If the request fails,
        // the callback never runs and the ban is not forwarded.
        event.getGuild().retrieveAuditLogs()
                .type(ActionType.BAN)
                .limit(1)
                .queue(entries -> {
                    String reason  = null;
                    String admin   = "Discord Moderator";
                    if (!entries.isEmpty()) {
                        AuditLogEntry entry = entries.get(0);
                        // The newest BAN entry may belong to a different ban, so its reason and
                        // moderator are used only when its target is this user. Otherwise reason
                        // stays null and admin stays "Discord Moderator".
                        if (entry.getTargetId().equals(discordUserId)) {
                            reason = entry.getReason();
                            if (entry.getUser() != null) {
                                admin = entry.getUser().getAsTag();
                            }
                        }
                    }
                    manager.syncDiscordBan(discordUserId, reason, admin);
                });
    }

    @Override
    public void onGuildUnban(GuildUnbanEvent event) {
        BanSyncManager manager = plugin.getCore().getManagerRegistry()
                .get(BanSyncManager.class).orElse(null);
        if (manager == null) return;

        manager.syncDiscordUnban(event.getUser().getId());
    }
}
