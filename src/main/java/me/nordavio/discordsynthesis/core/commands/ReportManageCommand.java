/*
 * Handles the reports management command. It first requires the reporting module and then the
 * manage permission, and the first argument then picks a subcommand. Views either open a ReportGUI
 * on a Spigot server or, on any other plugin type, are sent as a report_gui_open message through
 * proxy messaging. Claim, resolve, reject and teleport parse a numeric report id and pass it to
 * ReportingCore. List prints up to ten reports as chat lines, and any unknown subcommand prints
 * the help lines.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.reporting.ReportGUI;
import me.nordavio.discordsynthesis.core.reporting.ReportingCore;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

public class ReportManageCommand implements IDiscordSynthesisCommand {

    @Override
    public String getName() {
        return "reports";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // Used for the usage and invalid-id texts of the id-based subcommands. Unlike the help and
        // list lines, these texts are sent without going through colorCode.
        ConfigUtil cfg = new ConfigUtil(plugin);

        // The module check runs before the permission check, so a disabled module ends the command
        // whatever the sender's permissions are.
        if (!ModuleGuard.isEnabled(plugin, Modules.REPORTING)) return;

        if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.reports.manage")) return;

        // Any plugin type other than SPIGOT counts as a proxy. GUI subcommands then send a message
        // instead of creating a ReportGUI locally.
        boolean isProxy = plugin.getCore().getPluginType() != PluginType.SPIGOT;

        // An empty args array and {"GUI"} behave the same: both open the main reports view at page
        // 1.
        if(args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            if(isProxy) {
                openGuiOnProxy(plugin, sender, "main", "1");
                return;
            }
            new ReportGUI(plugin).openReportsGUI(sender, 1);
            return;
        }

        // Matching ignores case through toLowerCase. Arrow cases never fall through, and a return
        // inside a case leaves execute entirely.
        switch (args[0].toLowerCase()) {
            case "list" -> listReports(plugin, sender);
            // Only info forwards a parsed id to the proxy, rebuilt with String.valueOf, so an
            // argument of "007" is sent as "7".
            case "info" -> {
                if(args.length < 2) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportCommandUsageInfo()).sendTo(sender);
                    return;
                }
                // Long.parseLong throws NumberFormatException on non-numeric or out-of-range text,
                // and the catch turns that into the invalid-id message.
                try {
                    long reportId = Long.parseLong(args[1]);
                    if(isProxy) {
                        openGuiOnProxy(plugin, sender, "detail", String.valueOf(reportId));
                        return;
                    }
                    new ReportGUI(plugin).openReportDetailsGUI(sender, reportId);
                } catch (NumberFormatException e) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportInvalidId()).sendTo(sender);
                }
            }
            case "claim" -> {
                if(args.length < 2) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportCommandUsageClaim()).sendTo(sender);
                    return;
                }
                try {
                    long reportId = Long.parseLong(args[1]);
                    // Claiming has no proxy branch. The same call runs on every plugin type, with
                    // the sender's name passed alongside the id.
                    ReportingCore.claimReport(plugin, reportId, sender.getName(), true);
                } catch (NumberFormatException e) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportInvalidId()).sendTo(sender);
                }
            }
            case "resolve" -> {
                // Resolve and reject need an id plus at least one word of text, so args.length
                // must be at least 3.
                if(args.length < 3) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportCommandUsageResolve()).sendTo(sender);
                    return;
                }
                try {
                    long reportId = Long.parseLong(args[1]);
                    StringBuilder reasonBuilder = new StringBuilder();
                    // Joins the arguments from index 2 with single spaces. For example,
                    // {"resolve","12","spam","confirmed"} gives id 12 and the text "spam
                    // confirmed". The separator goes before every word except the first.
                    for (int i = 2; i < args.length; i++) {
                        if (i > 2) reasonBuilder.append(" ");
                        reasonBuilder.append(args[i]);
                    }
                    String resolution = reasonBuilder.toString();
                    ReportingCore.resolveReport(plugin, reportId, sender.getName(), resolution);
                } catch (NumberFormatException e) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportInvalidId()).sendTo(sender);
                }
            }
            case "reject" -> {
                if(args.length < 3) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportCommandUsageReject()).sendTo(sender);
                    return;
                }
                try {
                    long reportId = Long.parseLong(args[1]);
                    // Joins the words the same way as resolve, and the result becomes the
                    // rejection reason.
                    StringBuilder reasonBuilder = new StringBuilder();
                    for (int i = 2; i < args.length; i++) {
                        if (i > 2) reasonBuilder.append(" ");
                        reasonBuilder.append(args[i]);
                    }
                    String reason = reasonBuilder.toString();
                    ReportingCore.rejectReport(plugin, reportId, sender.getName(), reason);
                } catch (NumberFormatException e) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportInvalidId()).sendTo(sender);
                }
            }
            // "tp" is an alias for teleport. Only the sender and the id are passed on, with no
            // proxy branch, so reaching the report's server is left to ReportingCore.
            case "teleport", "tp" -> {
                if(args.length < 2) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportCommandUsageTeleport()).sendTo(sender);
                    return;
                }
                try {
                    long reportId = Long.parseLong(args[1]);
                    ReportingCore.teleportToReportServer(plugin, sender, reportId);
                } catch (NumberFormatException e) {
                    MessageBuilder.create(plugin).text(cfg.messages().getReportInvalidId()).sendTo(sender);
                }
            }
            // Claimed, open and resolved ignore any further arguments and always start at page 1.
            // On a proxy, open and resolved also send the status name as a fourth field.
            case "claimed" -> {
                if(isProxy) {
                    openGuiOnProxy(plugin, sender, "claimed", "1");
                    return;
                }
                new ReportGUI(plugin).openClaimedByMeReports(sender, 1);
            }
            case "open" -> {
                if(isProxy) {
                    openGuiOnProxy(plugin, sender, "status", "1", "OPEN");
                    return;
                }
                new ReportGUI(plugin).openReportsByStatus(sender, Report.ReportStatus.OPEN, 1);
            }
            case "resolved" -> {
                if(isProxy) {
                    openGuiOnProxy(plugin, sender, "status", "1", "RESOLVED");
                    return;
                }
                new ReportGUI(plugin).openReportsByStatus(sender, Report.ReportStatus.RESOLVED, 1);
            }
            // Any other first argument, including a typo such as "lsit", shows the help text.
            default -> sendHelpMessage(plugin, sender);
        }
    }

    /**
     * Overload for forwarded views without a status filter. Passing null leaves the message with
     * three fields.
     */
    private void openGuiOnProxy(IDiscordSynthesis plugin, IDSPlayer target, String type, String pageOrReportId) {
        openGuiOnProxy(plugin, target, type, pageOrReportId, null);
    }
    
    /**
     * The data list is positional: target name, page or report id, type, then the optional status.
     * Reordering the add calls changes what each field means to whatever handles
     * "report_gui_open".
     */
    private void openGuiOnProxy(IDiscordSynthesis plugin, IDSPlayer target, String type, String pageOrReportId, String status) {
        // If proxy messaging is absent, nothing is sent and the target only receives the
        // configured error text.
        if (plugin.getCore().getProxyMessaging() == null) {
            MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportProxyMessagingError())).sendTo(target);
            return;
        }
        List<String> data = new ArrayList<>();
        data.add(target.getName()); // target who the GUI is for
        data.add(pageOrReportId);   // page or report id
        data.add(type);             // type
        if(status != null) {
            data.add(status);       // status
        }
        plugin.getCore().getProxyMessaging().sendMessage("report_gui_open", data);
    }

    /**
     * Sends each configured help line as a separate message, in a fixed order, after passing it
     * through colorCode.
     */
    private void sendHelpMessage(IDiscordSynthesis plugin, IDSPlayer sender) {
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpHeader())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpBasic())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpGui())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpList())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpInfo())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpClaim())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpResolve())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpReject())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpTeleport())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpClaimed())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpOpen())).sendTo(sender);
        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandHelpResolved())).sendTo(sender);
    }

    /**
     * Maps a status to its configured display label. The switch expression has no default, so it
     * only compiles while these four constants cover the whole enum.
     */
    private String getTranslatableStatusText(IDiscordSynthesis plugin, Report.ReportStatus status) {
        return switch (status) {
            case OPEN -> plugin.getCore().getMessagesConfig().getGuiStatusOpen();
            case CLAIMED -> plugin.getCore().getMessagesConfig().getGuiStatusClaimed();
            case RESOLVED -> plugin.getCore().getMessagesConfig().getGuiStatusResolved();
            case REJECTED -> plugin.getCore().getMessagesConfig().getGuiStatusRejected();
        };
    }

    /**
     * Prints reports in the order the database returns them, capped at the first ten.
     */
    private void listReports(IDiscordSynthesis plugin, IDSPlayer sender) {
        new ConfigUtil(plugin);
        // This holds reports of every status, as the colour switch
        // below shows.
        List<Report> reports = plugin.getCore().getDatabase().getReports();

        // An empty list sends the no-reports text, without colorCode, and skips the header.
        if (reports.isEmpty()) {
            MessageBuilder.create(plugin).text(plugin.getCore().getMessagesConfig().getNoReports()).sendTo(sender);
            return;
        }

        MessageBuilder.create(plugin).text(plugin.colorCode(plugin.getCore().getMessagesConfig().getReportCommandListHeader())).sendTo(sender);
        // Loops to the smaller of ten and the list size, so with 3 reports all 3 are shown.
        for (int i = 0; i < Math.min(10, reports.size()); i++) { // Show max 10 reports
            Report report = reports.get(i);
            // OPEN falls through to the default red code, while each other status has its own
            // colour code.
            String statusColor = switch (report.getStatus()) {
                case CLAIMED -> "&e";
                case RESOLVED -> "&a";
                case REJECTED -> "&7";
                default -> "&c";
            };

            // Placeholders are replaced one after another on the configured template. The
            // reporter, reported and server values must be non-null, because String.replace throws
            // on a null replacement.
            String reportLine = plugin.getCore().getMessagesConfig().getReportCommandListItem()
                    .replace("%id%", String.valueOf(report.getID()))
                    .replace("%status_color%", statusColor)
                    .replace("%status%", getTranslatableStatusText(plugin, report.getStatus()))
                    .replace("%reporter%", report.getReporter())
                    .replace("%reported%", report.getReported())
                    .replace("%server%", report.getServer());

            MessageBuilder.create(plugin).text(plugin.colorCode(reportLine)).sendTo(sender);
        }

        // With 25 reports, ten are listed and the extra line fills %count% with 25 - 10 = 15.
        if (reports.size() > 10) {
            String moreLine = plugin.getCore().getMessagesConfig().getReportCommandListMore()
                    .replace("%count%", String.valueOf(reports.size() - 10));
            MessageBuilder.create(plugin).text(plugin.colorCode(moreLine)).sendTo(sender);
        }
    }
}
