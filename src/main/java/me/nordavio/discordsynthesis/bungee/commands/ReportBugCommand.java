/*
 * Registers the proxy command reportbug with four short aliases, forwards execution to the core
 * commands manager, and offers one configured hint while the first argument is still blank.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class ReportBugCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public ReportBugCommand(DiscordSynthesis main) {
        // After the name comes the permission, passed here as an empty string, and then the
        // aliases.
        super("reportbug", "", "rb", "repbug", "bugrep", "repb");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // getName() returns the primary name, so rb and the other aliases all reach the manager as
        // reportbug.
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> completes = new ArrayList<>();
        if (args.length == 1 && args[0].isEmpty()) {
            completes.add(new ConfigUtil(main).messages().getBugReportAutocompleteSuggestion());
        }
        return completes;
    }
}
