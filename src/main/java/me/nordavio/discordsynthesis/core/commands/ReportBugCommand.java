/*
 * Files a bug report from the arguments joined into one text. If titles are enabled in config, a
 * title naming the reporter and bug goes to sendTitle along with the see-reports permission. An
 * embed is then built from the configured template with reporter, bug and UID placeholders and
 * sent to the bug-report channel. Finally the sender is told the report succeeded.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;

public class ReportBugCommand implements IDiscordSynthesisCommand {

    @Override
    public String getName() {
        return "reportbug";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        ConfigUtil config = new ConfigUtil(plugin);
        
        // Unlike the isEnabled checks in the other commands, requireModule is given the sender, so
        // it can reply when the module is off.
        if (!ModuleGuard.requireModule(plugin, sender, Modules.BUG_REPORT))
            return;

        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.reportbug"))
            return;

        if (args.length == 0) {
            MessageBuilder.create(plugin).text("&cPlease enter the bug!").sendTo(sender);
            return;
        }

        // Join all arguments into bug description
        StringBuilder bugBuilder = new StringBuilder();
        // Words are rejoined with single spaces, e.g. {"doors","broken"} becomes "doors broken".
        for (int i = 0; i < args.length; i++) {
            if (i > 0) bugBuilder.append(" ");
            bugBuilder.append(args[i]);
        }
        String bug = bugBuilder.toString();

        if (config.reports().isBugReportEnableTitle()) {
            String titleHeader = config.reports().getBugReportTitleHeader();
            String titleCaption = config.reports().getBugReportTitleCaption();
            int fadeIn = config.reports().getBugReportFadeIn();
            int fadeOut = config.reports().getBugReportFadeOut();

            // %reporter% is replaced before %bug%, so a bug text that contains "%reporter%" is
            // shown exactly as typed.
            plugin.sendTitle(
                titleHeader.replace("%reporter%", sender.getName()).replace("%bug%", bug),
                titleCaption.replace("%reporter%", sender.getName()).replace("%bug%", bug),
                fadeIn, fadeOut,
                "discordsynthesis.seereports"
            );
        }

        // Build embed using PlaceholderEngine
        PlaceholderEngine.Context ctx = new PlaceholderEngine.Context(plugin)
                .player(sender)
                .custom("reporter", sender.getName())
                .custom("bug", bug)
                .custom("UID", sender.getUniqueId());

        // The placeholders in the embed template are filled from ctx, including the sender's UUID
        // string under the custom key UID.
        EmbedBuilder builder = plugin.getCore().getEmbedsManager().buildEmbed(config.reports().getBugReportEmbed(), ctx);
        MessageEmbed message = builder.build();
        // The send is requested asynchronously, so the success message below goes out without
        // waiting for the channel send.
        plugin.getCore().getDiscordBot().sendMessageAsync(config.channels().getChannels().bugReports(), message);
        MessageBuilder.create(plugin).text("&aSuccessfully reported bug!").sendTo(sender);
    }

}
