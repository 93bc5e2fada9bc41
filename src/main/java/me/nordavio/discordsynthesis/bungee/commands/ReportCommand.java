/*
 * Registers the proxy command report, forwards execution to the core commands manager, and
 * completes its two arguments: first a target chosen from online players who are not vanished,
 * then a configured reason hint.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class ReportCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public ReportCommand(DiscordSynthesis main) {
        super("report");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> completes = new ArrayList<>();
        if (args.length == 1) {
            String current = args[0].toLowerCase();
            for (ProxiedPlayer p : main.getProxy().getPlayers()) {
                // Each online player is looked up in the plugin by UUID so the vanish check runs
                // on the plugin's own player object; vanished players are left out.
                if (!main.isVanished(main.getPlayer(p.getUniqueId()))) {
                    if (p.getName().toLowerCase().startsWith(current))
                        completes.add(p.getName());
                }
            }
        } else if (args.length == 2) {
            // The reason hint shows only while the second argument is empty; once typing starts
            // nothing is suggested.
            if (args[1].isEmpty()) {
                completes.add(new ConfigUtil(main).messages().getReportReasonAutocompleteSuggestion());
            }
        }
        return completes;
    }
}
