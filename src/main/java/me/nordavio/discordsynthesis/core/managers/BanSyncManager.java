/*
 * Mirrors bans and unbans between the Minecraft server and every Discord guild the bot is in, and
 * keeps a ban record in the plugin database for each synced ban. A ban from either side passes the
 * module guard and that direction's config switch, then looks up the linked account on the other
 * side. It inserts a record, applies the ban on the other side when a linked account exists,
 * rewrites the record with both synced flags set, and posts a staff embed. An unban finds the
 * active record, deactivates it, reverses the action on the other side and notifies staff. A
 * configured banned-role id makes Discord use a role instead of a guild ban, both for banning and
 * for unbanning.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.awt.Color;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.models.BanRecord;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.exceptions.ErrorHandler;
import net.dv8tion.jda.api.requests.ErrorResponse;

public class BanSyncManager implements Lifecycle {
    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    private final DateTimeFormatter timestampFormatter;
    /**
     * The sync methods run whatever this flag says; it only keeps initialize from logging twice.
     */
    private boolean initialized = false;

    public BanSyncManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneId.systemDefault());
    }

    @Override
    public void initialize() {
        if (initialized) return;
        plugin.logConsole(plugin.colorCode("&aBanSyncManager initialized"));
        initialized = true;
    }

    @Override
    public void shutdown() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * When linking is not required, a player with no Discord id still gets a record, but nothing
     * is applied on Discord and staff see "N/A" as the Discord id.
     */
    public void syncMinecraftBan(String playerUuid, String reason, String bannedBy) {
        if (!ModuleGuard.isEnabled(plugin, Modules.BAN_SYNC)) return;
        if (!config.features().getBanSync().isSyncMinecraftToDiscord()) return;

        String discordId = plugin.getCore().getDatabase().getPlayerDiscordID(playerUuid);
        if ((discordId == null || discordId.isEmpty()) && config.features().getBanSync().isRequireLinking()) {
            plugin.getCore().getLoggingManager().log("Cannot sync ban for " + playerUuid + " - account not linked");
            return;
        }

        // A ban that already came from Minecraft is not recorded again, so a repeat call does not
        // create a second record or notification, also when a newer Discord echo of it is stored.
        // An active ban whose source is Discord does not stop this, so a ban echoed back from the
        // other side is recorded a second time.
        if (plugin.getCore().getDatabase().getActiveBan(playerUuid, BanRecord.BanSource.MINECRAFT) != null) {
            return;
        }

        // The record starts with syncedToDiscord false, so a record that never reaches the update
        // below shows a ban Discord never got. A null reason falls back to the configured default.
        BanRecord record = new BanRecord.Builder()
            .playerUuid(playerUuid)
            .discordId(discordId)
            .reason(reason != null ? reason : config.features().getBanSync().getDefaultBanReason())
            .bannedBy(bannedBy)
            .bannedAt(System.currentTimeMillis())
            .source(BanRecord.BanSource.MINECRAFT)
            .syncedToMinecraft(true)
            .syncedToDiscord(false)
            .build();

        int id = plugin.getCore().getDatabase().insertBan(record);
        // A negative id counts as a failed insert, and then nothing is applied on Discord and no
        // one is notified.
        if (id < 0) {
            plugin.getCore().getLoggingManager().log("Failed to insert ban record");
            return;
        }

        if (discordId != null && !discordId.isEmpty()) {
            // The configured format wraps the reason, e.g. format "MC ban: %reason%" with reason
            // "griefing" gives "MC ban: griefing" as the Discord ban reason. The Discord requests
            // are only queued, so the update below marks the record synced before their outcome is
            // known.
            syncToDiscord(discordId, config.features().getBanSync().getMinecraftBanFormat()
                    .replace("%reason%", record.getReason()), bannedBy);
            
            // The record is rebuilt in full with the inserted id, because only the synced flags
            // change and the update takes a whole record.
            BanRecord updated = new BanRecord.Builder()
                .id(id)
                .playerUuid(playerUuid)
                .discordId(discordId)
                .reason(record.getReason())
                .bannedBy(bannedBy)
                .bannedAt(record.getBannedAt())
                .source(BanRecord.BanSource.MINECRAFT)
                .syncedToMinecraft(true)
                .syncedToDiscord(true)
                .build();
            plugin.getCore().getDatabase().updateBan(updated);
        }

        notifyStaff("Minecraft Ban Synced", playerUuid, discordId, record.getReason(), bannedBy, BanRecord.BanSource.MINECRAFT);
    }

    /**
     * This is the mirror of syncMinecraftBan: the Discord id is resolved to a player UUID, and
     * Minecraft commands are run instead of Discord actions.
     */
    public void syncDiscordBan(String discordId, String reason, String bannedBy) {
        if (!ModuleGuard.isEnabled(plugin, Modules.BAN_SYNC)) return;
        if (!config.features().getBanSync().isSyncDiscordToMinecraft()) return;

        String playerUuid = plugin.getCore().getDatabase().getPlayerUUIDFromDiscordID(discordId);
        if ((playerUuid == null || playerUuid.isEmpty()) && config.features().getBanSync().isRequireLinking()) {
            plugin.getCore().getLoggingManager().log("Cannot sync ban for " + discordId + " - account not linked");
            return;
        }

        // Only an active ban whose source is Discord stops this. An active Minecraft ban for the
        // same Discord id does not, so a Minecraft ban echoed back from Discord is recorded again
        // with source DISCORD.
        BanRecord existing = plugin.getCore().getDatabase().getActiveBanByDiscordId(discordId);
        if (existing != null && existing.getSource() == BanRecord.BanSource.DISCORD) {
            return;
        }

        BanRecord record = new BanRecord.Builder()
            .playerUuid(playerUuid)
            .discordId(discordId)
            .reason(reason != null ? reason : config.features().getBanSync().getDefaultBanReason())
            .bannedBy(bannedBy)
            .bannedAt(System.currentTimeMillis())
            .source(BanRecord.BanSource.DISCORD)
            .syncedToDiscord(true)
            .syncedToMinecraft(false)
            .build();

        int id = plugin.getCore().getDatabase().insertBan(record);
        if (id < 0) {
            plugin.getCore().getLoggingManager().log("Failed to insert ban record");
            return;
        }

        if (playerUuid != null && !playerUuid.isEmpty()) {
            // This passes the caller's raw reason, which may be null, and not the defaulted record
            // reason. syncToMinecraft then uses "Banned" in its place.
            syncToMinecraft(playerUuid, reason);
            
            BanRecord updated = new BanRecord.Builder()
                .id(id)
                .playerUuid(playerUuid)
                .discordId(discordId)
                .reason(record.getReason())
                .bannedBy(bannedBy)
                .bannedAt(record.getBannedAt())
                .source(BanRecord.BanSource.DISCORD)
                .syncedToDiscord(true)
                .syncedToMinecraft(true)
                .build();
            plugin.getCore().getDatabase().updateBan(updated);
        }

        notifyStaff("Discord Ban Synced", playerUuid, discordId, record.getReason(), bannedBy, BanRecord.BanSource.DISCORD);
    }

    public void syncMinecraftUnban(String playerUuid) {
        if (!ModuleGuard.isEnabled(plugin, Modules.BAN_SYNC)) return;

        // A ban from Discord may have put nothing on the Minecraft ban list, so its absence there lifts
        // only a Minecraft ban, also when a newer Discord echo of it is stored.
        BanRecord ban = plugin.getCore().getDatabase().getActiveBan(playerUuid, BanRecord.BanSource.MINECRAFT);
        if (ban == null) return;

        // The record is deactivated before the Discord action is queued. A failure on Discord is
        // only logged, and the record stays inactive.
        plugin.getCore().getDatabase().deactivateBan(ban.getId());

        if (ban.getDiscordId() != null && !ban.getDiscordId().isEmpty()) {
            unbanFromDiscord(ban.getDiscordId());
        }

        // Unban notices always carry the fixed reason "Unbanned" and the actor "System".
        notifyStaff("Minecraft Unban Synced", playerUuid, ban.getDiscordId(), "Unbanned", "System", BanRecord.BanSource.MINECRAFT);
    }

    public void syncDiscordUnban(String discordId) {
        if (!ModuleGuard.isEnabled(plugin, Modules.BAN_SYNC)) return;

        // The lookup is by Discord id and ignores the source, so this lifts either a Minecraft or
        // a Discord ban.
        BanRecord ban = plugin.getCore().getDatabase().getActiveBanByDiscordId(discordId);
        if (ban == null) return;

        plugin.getCore().getDatabase().deactivateBan(ban.getId());

        if (ban.getPlayerUuid() != null && !ban.getPlayerUuid().isEmpty()) {
            unbanFromMinecraft(ban.getPlayerUuid());
        }

        notifyStaff("Discord Unban Synced", ban.getPlayerUuid(), discordId, "Unbanned", "System", BanRecord.BanSource.DISCORD);
    }

    /**
     * A configured banned-role id takes precedence over a guild ban. The reason reaches Discord
     * only on the guild-ban path.
     */
    private void syncToDiscord(String discordId, String reason, String bannedBy) {
        String bannedRoleId = config.features().getBanSync().getBannedRoleId();
        
        if (bannedRoleId != null && !bannedRoleId.isEmpty()) {
            assignBannedRole(discordId);
        } else {
            banFromDiscord(discordId, reason);
        }
    }

    private void syncToMinecraft(String playerUuid, String reason) {
        // Each configured command is a template with %player% and %reason% placeholders,
        // dispatched once per entry in list order.
        List<String> commands = config.features().getBanSync().getOnDiscordBanCommands();
        String playerName = plugin.getCore().getDatabase().getPlayerNameFromUUID(playerUuid);
        
        // A player with no stored name is addressed by the UUID string instead.
        if (playerName == null) playerName = playerUuid;

        // With the format "Discord: %reason%", the reason "spam" and the command "ban %player%
        // %reason%", a player named Steve gets "ban Steve Discord: spam".
        String formattedReason = config.features().getBanSync().getDiscordBanFormat()
                .replace("%reason%", reason != null ? reason : "Banned");
        for (String command : commands) {
            command = command.replace("%player%", playerName)
                            .replace("%reason%", formattedReason);
            plugin.dispatchCommand(command);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void banFromDiscord(String discordId, String reason) {
        // A ban is requested in every guild the bot is in, deleting zero days of messages. A
        // failure in one guild is logged and does not stop the others.
        plugin.getCore().getDiscordBot().getBot().getGuilds().forEach(guild -> {
            guild.ban(UserSnowflake.fromId(discordId), 0, TimeUnit.DAYS)
                .reason(reason != null ? reason : config.features().getBanSync().getDefaultBanReason())
                .queue(
                    s -> {},
                    e -> plugin.getCore().getLoggingManager().log("Failed to ban user in guild: " + e.getMessage())
                );
        });
    }

    /**
     * This makes the same role-or-ban choice as syncToDiscord, so an unban undoes whichever action
     * the current config would have taken.
     */
    private void unbanFromDiscord(String discordId) {
        String bannedRoleId = config.features().getBanSync().getBannedRoleId();
        
        if (bannedRoleId != null && !bannedRoleId.isEmpty()) {
            removeBannedRole(discordId);
        } else {
            plugin.getCore().getDiscordBot().getBot().getGuilds().forEach(guild -> {
                // An unknown ban is ignored, so guilds where the user was never banned make no log
                // noise; any other failure is logged.
                guild.unban(UserSnowflake.fromId(discordId)).queue(s -> {}, new ErrorHandler()
                        .ignore(ErrorResponse.UNKNOWN_BAN)
                        .handle(Throwable.class, e -> plugin.getCore().getLoggingManager().log("Failed to unban user in guild: " + e.getMessage())));
            });
        }
    }

    private void unbanFromMinecraft(String playerUuid) {
        // Unban commands only get %player%, since there is no reason to substitute.
        List<String> commands = config.features().getBanSync().getOnDiscordUnbanCommands();
        String playerName = plugin.getCore().getDatabase().getPlayerNameFromUUID(playerUuid);
        
        if (playerName == null) playerName = playerUuid;

        for (String command : commands) {
            command = command.replace("%player%", playerName);
            plugin.dispatchCommand(command);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void assignBannedRole(String discordId) {
        String bannedRoleId = config.features().getBanSync().getBannedRoleId();

        plugin.getCore().getDiscordBot().getBot().getGuilds().forEach(guild -> {
            // Guilds that lack the configured role are skipped without a log entry.
            Role bannedRole = guild.getRoleById(bannedRoleId);
            if (bannedRole != null) {
                guild.addRoleToMember(UserSnowflake.fromId(discordId), bannedRole).queue(
                    s -> {
                        // Other roles are stripped only after the banned role has been added,
                        // using a freshly retrieved member. Each removal is queued with no failure
                        // handler, and the removed roles are not stored, so removeBannedRole
                        // cannot give them back.
                        if (config.features().getBanSync().isRemoveOtherRoles()) {
                            guild.retrieveMember(UserSnowflake.fromId(discordId)).queue(member -> {
                                member.getRoles().stream()
                                    .filter(role -> !role.getId().equals(bannedRoleId))
                                    .forEach(role -> {
                                        guild.removeRoleFromMember(member, role).queue();
                                    });
                            });
                        }
                    },
                    e -> plugin.getCore().getLoggingManager().log("Failed to assign banned role: " + e.getMessage())
                );
            }
        });
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void removeBannedRole(String discordId) {
        String bannedRoleId = config.features().getBanSync().getBannedRoleId();

        plugin.getCore().getDiscordBot().getBot().getGuilds().forEach(guild -> {
            Role bannedRole = guild.getRoleById(bannedRoleId);
            if (bannedRole != null) {
                // An unknown member, for example one who has left the guild, is ignored. Any other
                // failure is logged.
                guild.removeRoleFromMember(UserSnowflake.fromId(discordId), bannedRole).queue(
                    s -> {},
                    new ErrorHandler()
                        .ignore(ErrorResponse.UNKNOWN_MEMBER)
                        .handle(Throwable.class, e -> plugin.getCore().getLoggingManager().log("Failed to remove banned role: " + e.getMessage()))
                );
            }
        });
    }

    /**
     * No notice is sent when notifications are off, when no channel id is set, or when the id is
     * still the literal "[ID]".
     */
    private void notifyStaff(String type, String playerUuid, String discordId, String reason, String bannedBy, BanRecord.BanSource banSource) {
        if (!config.features().getBanSync().isNotifyStaffChannel()) return;

        String channelId = config.features().getBanSync().getStaffChannelId();
        if (channelId == null || channelId.isEmpty() || channelId.equals("[ID]")) return;

        // These custom keys fill the configured staff embed, and a null id shows as "N/A".
        PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
            .custom("title", type)
            .custom("player_uuid", playerUuid != null ? playerUuid : "N/A")
            .custom("discord_id", discordId != null ? discordId : "N/A")
            .custom("reason", reason)
            .custom("banned_by", bannedBy)
            .custom("source", banSource.name());

        EmbedBuilder embed = plugin.getCore().getEmbedsManager().buildEmbed(
            config.features().getBanSync().getStaffNotificationEmbed(),
            context
        );

        // The colour replaces whatever the embed config set: red for a Minecraft source, orange
        // for a Discord source.
        embed.setColor(banSource == BanRecord.BanSource.MINECRAFT ? Color.RED : Color.ORANGE);
        plugin.getCore().getDiscordBot().sendMessageAsync(channelId, embed.build());
    }
}
