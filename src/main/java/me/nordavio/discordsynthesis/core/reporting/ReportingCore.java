/*
 * Handles the player report lifecycle: filing a report, claiming, unclaiming, resolving, rejecting
 * and deleting it, and moving staff to the report's server. Each staff action loads the Report
 * from the core database and checks its status. It then saves the change through
 * persistStatusChange, refreshes the Discord embed with reportDiscord and broadcasts chat notices
 * to holders of the discordsynthesis.seereports permission. Filing runs self-report, rate-limit
 * and active-count checks before inserting, then re-reads the saved row so the in-game alert and
 * the Discord embed use the stored ID. The class keeps no fields; state lives in the database and
 * in the Report objects passed between the helpers.
 */
package me.nordavio.discordsynthesis.core.reporting;

import java.awt.Color;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

/**
 * Holder of static report actions; every method takes the IDiscordSynthesis instance and reaches
 * config, messages, database and the Discord bot through it.
 */
public class ReportingCore {
    /**
     * Loads a report by ID. When no report exists it messages the staff member, if getPlayer finds
     * them, and returns null so callers can stop early. A name that getPlayer cannot resolve gets
     * no message.
     */
    private static Report fetchReport(IDiscordSynthesis dds, long reportId, String staffName) {
        Report r = dds.getCore().getDatabase().getReport(reportId);
        if (r == null) {
            IDSPlayer p = dds.getPlayer(staffName);
            if (p != null) MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReportNotFound())
                    .placeholder("%id%", String.valueOf(reportId)).sendTo(p);
        }
        return r;
    }

    /**
     * Returns true for RESOLVED and REJECTED reports after telling the staff member the report is
     * already closed, so claim, resolve and reject never touch a closed report. OPEN and CLAIMED
     * return false with no message; claimReport handles CLAIMED itself before calling this.
     */
    private static boolean isTerminalStatus(IDiscordSynthesis dds, Report r, long reportId, String staffName) {
        IDSPlayer staffPlayer = dds.getPlayer(staffName);
        if (r.getStatus() == Report.ReportStatus.RESOLVED) {
            if (staffPlayer != null) MessageBuilder.create(dds)
                    .text(dds.getCore().getMessagesConfig().getReportAlreadyResolved())
                    .placeholder("%id%", String.valueOf(reportId)).sendTo(staffPlayer);
            return true;
        }
        if (r.getStatus() == Report.ReportStatus.REJECTED) {
            if (staffPlayer != null) MessageBuilder.create(dds)
                    .text(dds.getCore().getMessagesConfig().getReportAlreadyRejected())
                    .placeholder("%id%", String.valueOf(reportId)).sendTo(staffPlayer);
            return true;
        }
        return false;
    }

    /**
     * Applies the new status, claimer and optional resolution to the in-memory report and writes
     * it back with one updateReport call. A null resolution keeps the stored text, so claiming
     * leaves an earlier resolution in place. A null staffName sets the claimer to null, which
     * unclaimReport relies on.
     */
    private static void persistStatusChange(IDiscordSynthesis dds, Report r,
                                            Report.ReportStatus status, String staffName, String resolution) {
        // The message ID is read before the setters run and is written back afterwards only when
        // it is non-empty.
        String discordMessageId = r.getDiscordMessageId();
        r.setStatus(status);
        r.setClaimedBy(staffName);
        if (resolution != null) r.setResolution(resolution);
        if (discordMessageId != null && !discordMessageId.isEmpty()) r.setDiscordMessageId(discordMessageId);
        dds.getCore().getDatabase().updateReport(r);
    }

    /**
     * Swaps a server name for its configured nickname, but only on non-SPIGOT installs, matching
     * reportOnline, which hides the server line on SPIGOT. Example: with a nickname map of lobby
     * to Lobby Hub on a proxy install, lobby becomes Lobby Hub; a name missing from the map passes
     * through unchanged.
     */
    private static String resolveServerName(IDiscordSynthesis dds, ConfigUtil config, String server) {
        if (!dds.getCore().getPluginType().equals(PluginType.SPIGOT) &&
                config.config().getServerNicknames().containsKey(server)) {
            return config.config().getServerNicknames().get(server);
        }
        return server;
    }

    /**
     * Queues deletion of a report's message in the reports channel. It returns quietly when there
     * is no message ID, no bot or API, no configured channel, or no channel found. Deletion is
     * asynchronous, so the outcome is only logged from the queue callbacks. A synchronous
     * exception is logged instead of thrown, so deleteReport still goes on to remove the database
     * row.
     */
    private static void deleteDiscordMessage(IDiscordSynthesis dds, String messageId, long reportId) {
        if (messageId == null || messageId.isEmpty()) return;
        try {
            if (dds.getCore().getDiscordBot() == null || dds.getCore().getDiscordBot().getApi() == null) return;
            String channelId = new ConfigUtil(dds).channels().getChannels().reports();
            if (channelId == null || channelId.isEmpty()) return;
            TextChannel channel = dds.getCore().getDiscordBot().getTextChannelById(channelId);
            if (channel != null) channel.deleteMessageById(messageId).queue(
                    s -> dds.getCore().getLoggingManager().log("Deleted Discord message for report #" + reportId),
                    f -> dds.getCore().getLoggingManager().log("[WARNING] Failed to delete Discord message for report #"
                            + reportId + ": " + f.getMessage()));
        } catch (Exception e) {
            dds.getCore().getLoggingManager().log("[WARNING] Failed to delete Discord message for report #"
                    + reportId + ": " + e.getMessage());
        }
    }

    /**
     * Create a report
     */
    public static void report(IDiscordSynthesis dds, IDSPlayer player, String reportedName, String reason) {

        ConfigUtil config = new ConfigUtil(dds);

        // Self-reports are matched case-insensitively, so Steve reporting steve is refused before
        // any database work.
        if (player.getName().equalsIgnoreCase(reportedName)) {
            MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getCannotReportSelf()).sendTo(player);
            return;
        }

        // checkRateLimit sends its own message to the player when it refuses, so this line only
        // returns.
        if (!checkRateLimit(dds, player, reportedName)) return;

        // A limit of zero or less turns this cap off. With a limit of 3 and three OPEN or CLAIMED
        // reports already filed by this player, the fourth attempt is refused and %max% shows 3.
        int maxReportsPerPlayer = config.reports().getReportingSettings().maxReportsPerPlayer();
        if (maxReportsPerPlayer > 0 && getPlayerActiveReportCount(dds, player.getName()) >= maxReportsPerPlayer) {
            MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getMaxReportsReached())
                    .placeholder("%max%", String.valueOf(maxReportsPerPlayer)).sendTo(player);
            return;
        }

        Report r = new Report(0, player.getName(), reportedName, player.getServerName(), reason);
        // insertReport returns the stored report's ID; any value of 0 or less is treated as a
        // failed save.
        long id = dds.getCore().getDatabase().insertReport(r);

        if (id > 0) {
            // Re-reads the saved row so the latest-report slot, the in-game alert and the Discord
            // embed all see the database's ID and stored values rather than the object built
            // above.
            Report savedReport = dds.getCore().getDatabase().getReport(id);
            // If the re-read finds nothing, no alerts go out, yet the player is still told the
            // report succeeded.
            if (savedReport != null) {
                dds.getCore().setLatestReport(savedReport);
                reportOnline(dds, savedReport);
                // reportDiscord returns a non-null ID only when it queued an edit of an existing
                // message. For a new report it sends a fresh message asynchronously and saves that
                // message's ID itself once Discord replies, so this branch writes only when an ID
                // was already set.
                String messageId = reportDiscord(dds, savedReport);
                if (messageId != null) {
                    savedReport.setDiscordMessageId(messageId);
                    dds.getCore().getDatabase().updateReport(savedReport);
                }
            }
        } else {
            // Fixed text with & colour codes, not taken from the messages config; returning here
            // skips the success message.
            MessageBuilder.create(dds).text("&cFailed to save the report. Please try again.").sendTo(player);
            return;
        }
        MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getSuccessfullyReported()).sendTo(player);
    }

    /**
     * Offline targets go through the same checks and storage as online ones, because reportedName
     * is only a name and is never looked up as a player.
     */
    public static void reportOfflinePlayer(IDiscordSynthesis dds, IDSPlayer player, String reportedName, String reason) {
        report(dds, player, reportedName, reason);
    }

    /**
     * Send a report to the configured Discord channel, editing its existing message if there is one
     * @return The existing message ID when an edit was queued, otherwise null
     */
    public static String reportDiscord(IDiscordSynthesis dds, Report report) {
        // Builds the embed from messages-config templates, then edits the report's existing
        // Discord message if it has one, or sends a new one. A missing bot, API or channel setting
        // logs a warning and returns null, so the in-game flow continues without Discord.
        ConfigUtil config = new ConfigUtil(dds);

        // Check if Discord bot is enabled and initialized
        if (dds.getCore().getDiscordBot() == null) {
            dds.getCore().getLoggingManager().log("[WARNING] Cannot send report to Discord: Discord bot is not initialized");
            return null;
        }

        // Check if Discord API is available
        if (dds.getCore().getDiscordBot().getApi() == null) {
            dds.getCore().getLoggingManager().log("[WARNING] Cannot send report to Discord: Discord bot API is not available");
            return null;
        }

        String reportsChannelId = config.channels().getChannels().reports();
        if (reportsChannelId == null || reportsChannelId.isEmpty()) {
            dds.getCore().getLoggingManager().log("[WARNING] Cannot send report to Discord: Reports channel is not configured");
            return null;
        }

        // Replace server name with nickname if applicable (only for multi-server plugins)
        String serverDisplayName = resolveServerName(dds, config, report.getServer());

        // Build embed from messages config (supports placeholders)
        String embedTitle = dds.getCore().getMessagesConfig()
                .getDiscordReportEmbedTitle().replace("%id%", String.valueOf(report.getID()));

        // Placeholders are filled with plain String.replace, so the player names and the server
        // name are inserted as given. A template that lacks a placeholder simply leaves that value
        // out.
        String embedDescription = dds.getCore().getMessagesConfig()
                .getDiscordReportEmbedDescription()
                .replace("%reported%", report.getReported())
                .replace("%reporter%", report.getReporter())
                .replace("%server%", serverDisplayName);

        // The thumbnail is a head image that the mc-heads.net avatar service looks up by the
        // reported player's name.
        MessageBuilder embedBuilder = MessageBuilder.create(dds)
                .title(embedTitle)
                .description(embedDescription)
                .thumbnail("https://mc-heads.net/avatar/" + report.getReported())
                .timestamp();

        // Add the reason field
        embedBuilder.field(dds.getCore().getMessagesConfig().getDiscordReportEmbedReasonFieldName(),
                report.getReason(), false);

        // Handle different statuses for embed
        Color embedColor;
        String statusFieldName = dds.getCore().getMessagesConfig()
                .getDiscordReportEmbedStatusFieldName();

        // Colour and extra fields follow the status: red for OPEN, yellow for CLAIMED with the
        // claimer, green for RESOLVED with the resolver and resolution, grey for REJECTED with the
        // rejecter and reason. RESOLVED and REJECTED both read getClaimedBy and getResolution,
        // because persistStatusChange stores the acting staff as claimer and the rejection reason
        // as resolution.
        switch (report.getStatus()) {
            case OPEN -> {
                embedColor = new Color(0xFF0000);
                embedBuilder.field(statusFieldName, dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedStatusOpen(), true);
            }
            case CLAIMED -> {
                embedColor = Color.YELLOW;
                embedBuilder.field(statusFieldName, dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedStatusClaimed(), true);
                embedBuilder.field(dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedClaimedByFieldName(), report.getClaimedBy(), true);
            }
            case RESOLVED -> {
                embedColor = Color.GREEN;
                embedBuilder.field(statusFieldName, dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedStatusResolved(), true);
                embedBuilder.field(dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedResolvedByFieldName(), report.getClaimedBy(), true);
                embedBuilder.field(dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedResolutionFieldName(), report.getResolution(), false);
            }
            case REJECTED -> {
                embedColor = Color.GRAY;
                embedBuilder.field(statusFieldName, dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedStatusRejected(), true);
                embedBuilder.field(dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedRejectedByFieldName(), report.getClaimedBy(), true);
                embedBuilder.field(dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedRejectionFieldName(), report.getResolution(), false);
            }
            // Any status outside the four listed is drawn like OPEN.
            default -> {
                embedColor = new Color(0xFF0000);
                embedBuilder.field(statusFieldName, dds.getCore().getMessagesConfig()
                        .getDiscordReportEmbedStatusOpen(), true);
            }
        }
        embedBuilder.color(embedColor);

        String footer = dds.getCore().getMessagesConfig()
                .getDiscordReportEmbedFooter().replace("%id%", String.valueOf(report.getID()));
        embedBuilder.footer(footer);

        MessageEmbed embed = embedBuilder.buildEmbed();

        // Try to edit existing message
        dds.getCore().getLoggingManager().log("Sending Discord embed for report #" + report.getID() +
                " with status " + report.getStatus() +
                ", Discord message ID: " + report.getDiscordMessageId());

        // Edit path: the edit is queued and the method returns the existing ID at once, before
        // Discord answers. If the edit later fails, the failure callback posts a fresh embed and
        // saves the new message ID to the database.
        if (report.getDiscordMessageId() != null && !report.getDiscordMessageId().isEmpty()) {
            try {
                TextChannel channel = dds.getCore().getDiscordBot()
                        .getTextChannelById(config.channels().getChannels().reports());
                // When the channel lookup returns null, the method logs a warning and falls
                // through to the send-new path below.
                if (channel != null) {
                    channel.editMessageEmbedsById(report.getDiscordMessageId(), embed)
                            .queue(success -> {
                                dds.getCore().getLoggingManager().log(
                                        "Edited Discord message for report #" + report.getID());
                            }, failure -> {
                                dds.getCore().getLoggingManager().log(
                                        "[WARNING] Failed to edit Discord message for report #" +
                                                report.getID() + ": " + failure.getMessage());
                                failure.printStackTrace();

                                // This fallback send runs inside the JDA failure callback, so its
                                // database update happens asynchronously, after this method has
                                // already returned the old ID.
                                dds.getCore().getDiscordBot()
                                        .sendMessage(config.channels().getChannels().reports(), embed)
                                        .thenAccept(msg -> {
                                            if (msg != null) {
                                                report.setDiscordMessageId(String.valueOf(msg.getId()));
                                                dds.getCore().getDatabase().updateReport(report);
                                                dds.getCore().getLoggingManager().log("Sent new Discord message for report #"
                                                        + report.getID() + " after edit failed");
                                            }
                                        })
                                        .exceptionally(ex -> {
                                            dds.getCore().getLoggingManager().log(
                                                    "[ERROR] Error sending fallback embed for report #" +
                                                            report.getID() + ": " + ex.getMessage());
                                            ex.printStackTrace();
                                            return null;
                                        });
                            });
                    // Returning here skips the send-new block below; without it, each edit would
                    // also post a second message.
                    return report.getDiscordMessageId();
                } else {
                    dds.getCore().getLoggingManager().log(
                            "[WARNING] Cannot update Discord message for report #" + report.getID() +
                                    ": Channel not found (ID: " + reportsChannelId + ")");
                }
            } catch (Exception e) {
                // An exception while finding the channel or queuing the edit is logged, then
                // execution falls through to send a new message.
                dds.getCore().getLoggingManager().log(
                        "[ERROR] Failed to edit Discord message for report #" + report.getID() +
                                ": " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Send new message if no existing ID or editing failed
        dds.getCore().getDiscordBot()
                .sendMessage(config.channels().getChannels().reports(), embed)
                .thenAccept(message -> {
                    // Runs when Discord hands back the sent message. Its ID is stored on the
                    // report and written to the database, so later status changes edit this
                    // message instead of posting another.
                    if (message != null) {
                        report.setDiscordMessageId(String.valueOf(message.getId()));
                        dds.getCore().getDatabase().updateReport(report);
                        dds.getCore().getLoggingManager().log("Successfully sent report #" + report.getID() +
                                " to Discord with message ID: " + message.getId());
                    } else {
                        dds.getCore().getLoggingManager().log(
                                "[WARNING] Received null message when sending report #" +
                                        report.getID() + " to Discord");
                    }
                })
                .exceptionally(error -> {
                    // Failures are only logged; the report keeps no message ID, so the next call
                    // for this report again takes the send-new path.
                    dds.getCore().getLoggingManager().log(
                            "[ERROR] Error sending report #" + report.getID() +
                                    " to Discord: " + error.getMessage());
                    if (error.getCause() != null) {
                        dds.getCore().getLoggingManager().log(
                                "[ERROR] Caused by: " + error.getCause().getMessage());
                    }
                    error.printStackTrace();
                    return null;
                });

        // Null tells callers that any new message ID is saved asynchronously rather than returned.
        return null;
    }

    /**
     * Broadcasts a multi-line report alert with clickable teleport and claim buttons to seereports
     * holders, and can also send them a title.
     */
    private static void reportOnline(IDiscordSynthesis dds, Report report) {
        ConfigUtil config = new ConfigUtil(dds);

        // Replace server name with nickname if applicable (only for multi-server plugins)
        String serverDisplayName = resolveServerName(dds, config, report.getServer());

        boolean showTeleportButton = config.reports().getReportingSettings().enableTeleportToReport();

        // prefix(false) leaves out the usual chat prefix. The placeholders registered here are the
        // only values supplied for the config lines appended below.
        MessageBuilder builder = MessageBuilder.create(dds)
                .prefix(false).placeholders(
                "%id%", String.valueOf(report.getID()),
                "%reporter%", report.getReporter(),
                "%reported%", report.getReported(),
                "%reportcontent%", report.getReason(),
                "%server%", serverDisplayName
        );

        // Lines holding a single space act as blank spacers between the config lines.
        builder.appendSegment(" \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatHeader() + "\n");
        builder.appendSegment(" \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatTitle() + "\n");
        builder.appendSegment(" \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatReporter() + "\n");
        builder.appendSegment( " \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatReported() + "\n");
        builder.appendSegment( " \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatReason() + "\n");
        builder.appendSegment( " \n");

        // Only show server information for multi-server plugins
        if (!dds.getCore().getPluginType().equals(PluginType.SPIGOT)) {
            // The server line is added only on non-SPIGOT installs, where resolveServerName may
            // have swapped in a nickname.
            builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatServer() + "\n");
            builder.appendSegment( " \n");
        }

        // Add teleport button if enabled
        if (showTeleportButton) {
            // The hover and click command are chained just before the button segment. The hover
            // gets the raw server name, not the nickname, and the click runs /reports teleport
            // with the report ID.
            builder.hover(dds.getCore().getMessagesConfig().getReportChatTeleportHover().replace("%server%", report.getServer()))
                    .clickCommand("/reports teleport " + report.getID())
                    .appendSegment(dds.getCore().getMessagesConfig().getReportChatTeleportButton());

            // Add a space between buttons
            builder.appendSegment("  ");
        }

        // Claim button and newline
        builder.hover(dds.getCore().getMessagesConfig().getReportChatClaimHover().replace("%id%", String.valueOf(report.getID())))
                .clickCommand("/reports claim " + report.getID())
                .appendSegment(dds.getCore().getMessagesConfig().getReportChatClaimButton() + "\n");

        // A closing spacer and a repeat of the header mirror the opening lines; broadcast then
        // sends the finished message only to seereports holders.
        builder.appendSegment(" \n");
        builder.appendSegment(dds.getCore().getMessagesConfig().getReportChatHeader());
        builder.broadcast("discordsynthesis.seereports");

        // Send title notification to all players with permission if enabled
        if (config.features().getReports().isEnableTitle()) {
            // Title and caption come from the reporting settings and take the same placeholders
            // plus %reason%. fadeIn and fadeOut are read from config, and only seereports holders
            // receive the title.
            dds.sendTitle(
                    config.reports().getReportingSettings().titleHeader()
                            .replace("%reporter%", report.getReporter())
                            .replace("%reported%", report.getReported())
                            .replace("%server%", serverDisplayName)
                            .replace("%reason%", report.getReason())
                            .replace("%id%", String.valueOf(report.getID())),
                    config.reports().getReportingSettings().titleCaption()
                            .replace("%reporter%", report.getReporter())
                            .replace("%reported%", report.getReported())
                            .replace("%server%", serverDisplayName)
                            .replace("%reason%", report.getReason())
                            .replace("%id%", String.valueOf(report.getID())),
                    config.reports().getReportingSettings().fadeIn(),
                    config.reports().getReportingSettings().fadeOut(),
                    "discordsynthesis.seereports"
            );
        }
    }

    /**
     * Claim a report
     */
    public static void claimReport(IDiscordSynthesis dds, long reportId, String staffName, boolean announce) {
        // A missing report, an already claimed report and a closed report each stop here with a
        // message to the staff member; otherwise the report becomes CLAIMED by staffName.
        Report r = fetchReport(dds, reportId, staffName);
        if (r == null) return;

        // Checked before isTerminalStatus, which covers only closed states. The message names the
        // current claimer, or Unknown when none is stored, and a second claim never replaces the
        // first.
        if (r.getStatus() == Report.ReportStatus.CLAIMED) {
            IDSPlayer staffPlayer = dds.getPlayer(staffName);
            if (staffPlayer != null) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportAlreadyClaimed())
                        .placeholders("%id%", String.valueOf(reportId),
                                "%staff%", r.getClaimedBy() != null ? r.getClaimedBy() : "Unknown")
                        .sendTo(staffPlayer);
            }
            return;
        }

        if (isTerminalStatus(dds, r, reportId, staffName)) return;

        // The claim is saved whatever announce is, so a silent claim still changes the stored
        // status and claimer.
        persistStatusChange(dds, r, Report.ReportStatus.CLAIMED, staffName, null);

        // Update Discord and notify only when requested
        if (announce) {
            // With announce false, Discord is not refreshed and no one is told, so the embed keeps
            // showing the earlier status until a later action calls reportDiscord.
            reportDiscord(dds, r);

            MessageBuilder.create(dds)
                    .text(dds.getCore().getMessagesConfig().getReportClaimed())
                    .placeholders("%id%", String.valueOf(reportId), "%staff%", staffName)
                    .broadcast("discordsynthesis.seereports");

            // The reporter is told only if getPlayer finds them; this method keeps nothing to
            // deliver later.
            IDSPlayer reporter = dds.getPlayer(r.getReporter());
            if (reporter != null) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportClaimedNotification())
                        .placeholders("%reported%", r.getReported(), "%id%", String.valueOf(reportId), "%staff%", staffName)
                        .sendTo(reporter);
            }
        }
    }

    /**
     * Resolve a report
     */

    public static void resolveReport(IDiscordSynthesis dds, long reportId, String staffName, String resolution) {
        // Resolving works from OPEN or CLAIMED alike, so staff need not claim first; the resolver
        // is saved as the claimer.
        Report r = fetchReport(dds, reportId, staffName);
        if (r == null) return;

        if (isTerminalStatus(dds, r, reportId, staffName)) return;

        persistStatusChange(dds, r, Report.ReportStatus.RESOLVED, staffName, resolution);
        // Discord is refreshed after the database write, so the embed shows the green resolved
        // state with the saved text.
        reportDiscord(dds, r);

        MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReportResolved())
                .placeholders("%id%", String.valueOf(reportId), "%staff%", staffName)
                .broadcast("discordsynthesis.seereports");
        // The resolution text is broadcast as a separate message after the resolved notice.
        MessageBuilder.create(dds)
                .text(dds.getCore().getMessagesConfig().getReportResolutionMessage())
                .placeholder("%resolution%", resolution)
                .broadcast("discordsynthesis.seereports");
        // Reporters are told only when this config option is on and getPlayer finds them. They get
        // the same two messages as staff: the notice, then the resolution text.
        if (new ConfigUtil(dds).reports().isNotifyReportersOnResolution()) {
            IDSPlayer reporter = dds.getPlayer(r.getReporter());
            if (reporter != null) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportResolvedNotification())
                        .placeholders("%reported%", r.getReported(), "%id%", String.valueOf(reportId), "%staff%", staffName)
                        .sendTo(reporter);
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportResolutionMessage())
                        .placeholder("%resolution%", resolution)
                        .sendTo(reporter);
            }
        }
    }

    /**
     * Reject a report
     */
    public static void rejectReport(IDiscordSynthesis dds, long reportId, String staffName, String reason) {
        // Mirrors resolveReport. The rejection reason is saved in the resolution field and shown
        // in Discord under the rejection field name.
        Report r = fetchReport(dds, reportId, staffName);
        if (r == null) return;

        if (isTerminalStatus(dds, r, reportId, staffName)) return;

        persistStatusChange(dds, r, Report.ReportStatus.REJECTED, staffName, reason);
        reportDiscord(dds, r);

        MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReportRejected())
                .placeholders("%id%", String.valueOf(reportId), "%staff%", staffName)
                .broadcast("discordsynthesis.seereports");
        MessageBuilder.create(dds)
                .text(dds.getCore().getMessagesConfig().getReportRejectionReason())
                .placeholder("%reason%", reason)
                .broadcast("discordsynthesis.seereports");
        // Uses the same notify-on-resolution switch as resolveReport, so one setting covers both
        // outcomes.
        if (new ConfigUtil(dds).reports().isNotifyReportersOnResolution()) {
            IDSPlayer reporter = dds.getPlayer(r.getReporter());
            if (reporter != null) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportRejectedNotification())
                        .placeholders("%reported%", r.getReported(), "%id%", String.valueOf(reportId), "%staff%", staffName)
                        .sendTo(reporter);
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportRejectionReason())
                        .placeholder("%reason%", reason)
                        .sendTo(reporter);
            }
        }
    }

    /**
     * Teleport a player to the server the report was filed on
     */
        public static void teleportToReportServer(IDiscordSynthesis dds, IDSPlayer staffPlayer, long reportId) {
            // Unlike fetchReport, messages go straight to the given player object rather than to a
            // player looked up by name.
            Report report = dds.getCore().getDatabase().getReport(reportId);
            if (report == null) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportNotFound())
                        .placeholder("%id%", String.valueOf(reportId))
                        .sendTo(staffPlayer);
                return;
            }

            // Server names are compared case-insensitively; a staff member already on the report's
            // server is told so and is not moved.
            if (staffPlayer.getServerName().equalsIgnoreCase(report.getServer())) {
                MessageBuilder.create(dds)
                        .text(dds.getCore().getMessagesConfig().getReportAlreadyOnServer())
                        .sendTo(staffPlayer);
                return;
            }

            // The teleporting notice is sent before the move is requested and shows the raw server
            // name, not a nickname.
            MessageBuilder.create(dds)
                    .text(dds.getCore().getMessagesConfig().getReportTeleporting())
                    .placeholders("%server%", report.getServer(), "%id%", String.valueOf(reportId))
                    .sendTo(staffPlayer);

            ConfigUtil config = new ConfigUtil(dds);

            // On a SPIGOT server in proxy mode with proxy messaging available, the move goes out
            // as a report_gui_action message. Its data list holds the player name, the report ID
            // and teleport, in that order. Any other setup calls connect on the player directly.
            if (dds.getCore().getPluginType() == PluginType.SPIGOT 
                    && config.config().isProxyMode() 
                    && dds.getCore().getProxyMessaging() != null) {
                dds.getLogger().info("Sending teleport action to proxy");
                // Use proxy messaging to send teleport action
                java.util.List<String> data = new java.util.ArrayList<>();
                data.add(staffPlayer.getName());
                data.add(String.valueOf(report.getID()));
                data.add("teleport");
                dds.getCore().getProxyMessaging().sendMessage("report_gui_action", data);
            } else {
                dds.getLogger().info("Sending " + staffPlayer.getName() + " directly to " + report.getServer());
                // Direct connection (for BungeeCord/Velocity or when proxy messaging is not available)
                staffPlayer.connect(report.getServer());
            }
        }

    /**
     * Unclaim a report
     */
    public static void unclaimReport(IDiscordSynthesis dds, long reportId, String staffName) {
        // Returns silently when the report is missing or is not currently CLAIMED.
        Report r = dds.getCore().getDatabase().getReport(reportId);
        if (r == null || r.getStatus() != Report.ReportStatus.CLAIMED) {
            return;
        }
        IDSPlayer actor = dds.getPlayer(staffName);
        // Someone other than the claimer, compared case-insensitively, needs the override
        // permission. When the claimer is null or getPlayer returns null for the actor, the check
        // is skipped and the unclaim goes ahead.
        if (r.getClaimedBy() != null && !r.getClaimedBy().equalsIgnoreCase(staffName)
                && actor != null && !PermissionGuard.hasPermission(dds, actor, "discordsynthesis.reports.override")) {
            MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getCanOnlyUnclaimOwnReports())
                    .sendTo(actor);
            return;
        }
        // Returns the report to OPEN with a null claimer; the null resolution leaves any stored
        // resolution text unchanged.
        persistStatusChange(dds, r, Report.ReportStatus.OPEN, null, null);
        dds.getCore().getLoggingManager().log("Unclaiming report #" + reportId
                + ", Discord message ID: " + r.getDiscordMessageId());
        // Refreshes the embed to the red open state.
        reportDiscord(dds, r);

        MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReportUnclaimed())
                .placeholders("%id%", String.valueOf(reportId),
                        "%staff%", staffName)
                .broadcast("discordsynthesis.seereports");
        return;
    }

    /**
     * Delete a report
     */
    public static boolean deleteReport(IDiscordSynthesis dds, long reportId, String staffName) {

        // Returns false when the report is missing or an actor found by getPlayer lacks the delete
        // permission; an actor getPlayer cannot find skips the permission check.
        Report r = dds.getCore().getDatabase().getReport(reportId);
        if (r == null) return false;

        // An online actor needs the delete permission
        IDSPlayer actor = dds.getPlayer(staffName);
        if (actor != null && !PermissionGuard.hasPermission(dds, actor, "discordsynthesis.reports.delete")) {
            MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getNoPermission())
                    .sendTo(actor);
            return false;
        }

        // The Discord message is queued for deletion first, while its ID is still on the loaded
        // report. This happens even if the database delete below later fails.
        deleteDiscordMessage(dds, r.getDiscordMessageId(), reportId);

        boolean success = dds.getCore().getDatabase().deleteReport(reportId);

        // The deletion notice is broadcast only after a successful database delete, and the method
        // returns that same result.
        if (success) {
            MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReportDeleted())
                    .placeholders("%id%", String.valueOf(reportId),
                            "%staff%", staffName)
                    .broadcast("discordsynthesis.seereports");
        }

        return success;
    }

    /**
     * Check the per-target and per-reporter rate limits.
     */
    public static boolean checkRateLimit(IDiscordSynthesis dds, IDSPlayer player, String reportedPlayer) {
        // Returns true when the report may go ahead. Both limits count reports inside the last
        // rateLimitTimeWindowSeconds. A window of zero or less turns both off, and a limit of zero
        // or less turns off just that one.
        ConfigUtil config = new ConfigUtil(dds);
        int maxReportsAgainstPlayer = config.reports().getReportingSettings().maxReportsAgainstPlayerPerTimeWindow();
        int maxReportsByReporter = config.reports().getReportingSettings().maxReportsByReporterPerTimeWindow();
        int timeWindowSeconds = config.reports().getReportingSettings().rateLimitTimeWindowSeconds();

        // Check rate limit if time window is enabled (> 0)
        if (timeWindowSeconds > 0) {
            // The long literal makes the multiplication run in long, so large windows cannot
            // overflow int; 300 seconds becomes 300000 ms.
            long timeWindowMillis = timeWindowSeconds * 1000L;
            
            // Check reports against this player
            if (maxReportsAgainstPlayer > 0) {
                List<Report> recent = dds.getCore().getDatabase()
                        .getRecentReportsAgainstPlayer(reportedPlayer, timeWindowMillis);
                // The target limit is checked first, so a reporter over both limits sees only the
                // target message. Example: with a limit of 3 and three recent reports against
                // Steve, a fourth is refused and %count% shows 3.
                if (recent.size() >= maxReportsAgainstPlayer) {
                    MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getTargetRateLimitExceeded())
                            .placeholders("%target%", reportedPlayer, "%count%", String.valueOf(recent.size()), 
                                    "%seconds%", String.valueOf(timeWindowSeconds))
                            .sendTo(player);
                    return false;
                }
            }
            
            // Check reports by this reporter
            if (maxReportsByReporter > 0) {
                List<Report> recent = dds.getCore().getDatabase()
                        .getRecentReportsByReporter(player.getName(), timeWindowMillis);
                if (recent.size() >= maxReportsByReporter) {
                    // Find oldest report and calculate remaining time
                    long oldestReportTime = Long.MAX_VALUE;
                    // The oldest report in the window is the first to age out, so its creation
                    // time decides when the reporter may file again.
                    for (Report r : recent) {
                        if (r.getCreatedAt() < oldestReportTime) {
                            oldestReportTime = r.getCreatedAt();
                        }
                    }
                    // Example: with a 60000 ms window and the oldest report filed 45000 ms ago,
                    // remaining is 60000 - 45000 = 15000 ms, shown as 15000/1000 + 1 = 16 seconds.
                    // Math.max keeps the value from going below zero when the oldest report has
                    // just left the window.
                    long remainingMillis = Math.max(0L, timeWindowMillis - (System.currentTimeMillis() - oldestReportTime));
                    long remainingSeconds = (remainingMillis / 1000L) + 1L; // Round up to avoid 0s
                    
                    MessageBuilder.create(dds).text(dds.getCore().getMessagesConfig().getReporterRateLimitExceeded())
                            .placeholders("%max%", String.valueOf(maxReportsByReporter), 
                                    "%seconds%", String.valueOf(timeWindowSeconds),
                                    "%remaining%", String.valueOf(remainingSeconds))
                            .sendTo(player);
                    return false;
                }
            }
        }

        // Reached when both checks pass or the time window is off.
        return true;
    }

    /**
     * Count the reports filed by the given player that are still open or claimed.
     */
    public static int getPlayerActiveReportCount(IDiscordSynthesis dds, String playerName) {
        // Loads every report and filters in memory. Reporter names match case-insensitively, and
        // only OPEN and CLAIMED reports count, so resolving or rejecting a report frees one slot
        // under maxReportsPerPlayer.
        List<Report> allReports = dds.getCore().getDatabase().getReports();
        int count = 0;
        for (Report r : allReports) {
            if (r.getReporter().equalsIgnoreCase(playerName) &&
                    (r.getStatus() == Report.ReportStatus.OPEN ||
                     r.getStatus() == Report.ReportStatus.CLAIMED)) {
                count++;
            }
        }
        return count;
    }
}
