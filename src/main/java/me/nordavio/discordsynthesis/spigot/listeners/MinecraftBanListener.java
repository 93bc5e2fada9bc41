/*
 * Mirrors Minecraft name bans into the ban sync manager by watching logins. A login refused with
 * KICK_BANNED reads the player's ban entry and schedules syncMinecraftBan with its reason and
 * source. An allowed login goes through checkForUnban, which maps the UUID to a stored name and
 * calls syncMinecraftUnban when that name is not on the ban list. Both paths fetch the manager
 * from the core registry on each call and do nothing when it is absent.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.managers.BanSyncManager;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Relays bans issued on the Minecraft side to the ban sync manager, and their unbans at the
 * player's next allowed login.
 */
public class MinecraftBanListener implements Listener {

    private final DiscordSynthesis plugin;

    public MinecraftBanListener(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after every other priority, so the result checked here is the final one left by
     * other handlers.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerLogin(PlayerLoginEvent event) {
        // An allowed login pushes an unban lifted since the ban was synced; only logins refused
        // for a ban are otherwise of interest.
        if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            checkForUnban(event.getPlayer().getUniqueId().toString());
            return;
        }
        if (event.getResult() != PlayerLoginEvent.Result.KICK_BANNED) {
            return;
        }

        BanSyncManager manager = plugin.getCore().getManagerRegistry()
                .get(BanSyncManager.class)
                .orElse(null);

        if (manager == null) {
            return;
        }

        String uuid = event.getPlayer().getUniqueId().toString();

        // The NAME list is keyed by player name; the entry is read only when isBanned reports
        // true, and a null entry is skipped.
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        if (banList.isBanned(event.getPlayer().getName())) {
            BanEntry banEntry = banList.getBanEntry(event.getPlayer().getName());
            if (banEntry != null) {
                String reason = banEntry.getReason();
                String source = banEntry.getSource();
                // Reason and source are copied into locals first, so the scheduled task uses the
                // values read at login time.
                plugin.scheduleTask(() -> manager.syncMinecraftBan(uuid, reason, source));
            }
        }
    }

    public void checkForUnban(String uuid) {
        BanSyncManager manager = plugin.getCore().getManagerRegistry()
                .get(BanSyncManager.class)
                .orElse(null);

        if (manager == null) {
            return;
        }

        // The ban list is queried by name, so the UUID is first turned into the name stored in the
        // database; with no stored name nothing is synced.
        String playerName = plugin.getCore().getDatabase().getPlayerNameFromUUID(uuid);
        if (playerName == null) {
            return;
        }

        // Any name not on the list counts as unbanned, so this call happens on every allowed login
        // of an unbanned player, not only after a ban is lifted.
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        if (!banList.isBanned(playerName)) {
            manager.syncMinecraftUnban(uuid);
        }
    }
}
