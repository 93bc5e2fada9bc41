/*
 * Handles a player report given as a name followed by a reason of one or more words. After the
 * module, permission and username checks, the reported player's online state decides the path.
 * Offline targets are refused unless config allows offline reporting, and online targets holding
 * the antireport permission are refused. Every other report goes to ReportingCore.report or
 * reportOfflinePlayer.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.reporting.ReportingCore;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.ValidationUtil;

public class ReportCommand implements IDiscordSynthesisCommand {
    
    @Override
    public String getName() {
        return "report";
    }
    
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        ConfigUtil config = new ConfigUtil(plugin);
        
        // Module check
        if (!ModuleGuard.isEnabled(plugin, Modules.REPORTING))
            return;
        
        // Guard: permission check
        if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.report"))
            return;
        
        // A name and at least one reason word are needed, so "/report player1" alone gets the
        // missing-parameters message.
        if (args.length < 2) {
            MessageBuilder.create(plugin)
                    .text(config.messages().getReportMissingParameters())
                    .sendTo(sender);
            return;
        }
        
        // Validate player name
        String reportedName = args[0];
        if (!ValidationUtil.isValidMinecraftUsername(reportedName)) {
            MessageBuilder.create(plugin).text("&cInvalid player name!").sendTo(sender);
            return;
        }
        
        // Join all args after the player name as the reason
        StringBuilder reasonBuilder = new StringBuilder();
        // The reason starts at args[1], e.g. {"player1","x","ray"} gives the reason "x ray".
        for (int i = 1; i < args.length; i++) {
            if (i > 1) reasonBuilder.append(" ");
            reasonBuilder.append(args[i]);
        }
        String reason = reasonBuilder.toString();
        
        // Check if player is online or offline
        boolean isOnline = plugin.isOnline(reportedName);
        
        if (!isOnline && !config.reports().getReportingSettings().allowOfflineReporting()) {
            MessageBuilder.create(plugin).text(config.messages().getPlayerNotOnline()).sendTo(sender);
            return;
        }
        
        // Check permission if online
        if (isOnline) {
            IDSPlayer reportedPlayer = plugin.getPlayer(reportedName);
            // Only online players are checked for antireport. An offline player holding it can
            // still be reported when offline reporting is allowed.
            if (PermissionGuard.hasPermission(plugin, reportedPlayer, "discordsynthesis.antireport")) {
                MessageBuilder.create(plugin).text(config.messages().getPlayerNotReportable()).sendTo(sender);
                return;
            }
        }
        
        if (isOnline) {
            ReportingCore.report(plugin, sender, reportedName, reason);
        } else {
            ReportingCore.reportOfflinePlayer(plugin, sender, reportedName, reason);
        }
    }
}
