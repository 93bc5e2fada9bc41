/*
 * Registers /reportbug with four short aliases and forwards every use to the core commands manager
 * under the canonical name. Tab completion shows a single hint text from the messages config, and
 * only while the first argument is still empty.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.List;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;

/**
 * Report Bug command
 */
public class ReportBugCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public ReportBugCommand(DiscordSynthesis main)
    {
        super("reportbug");
        description = "Report a bug";
        usageMessage = "/report <bug>";
        setPermission("discordsynthesis.reportbug");
        // Aliases only change what players type. Because execute passes getName(), the core sees
        // "reportbug" whichever alias was used.
        setAliases(java.util.List.of("rb","repbug","bugrep","repb"));
        this.main = main;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args)
    {
        main.getCore().getCommandsManager().executeCommand(
                main,
                new SpigotDSPlayer(sender),
                getName(),
                args
        );
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender,
                                             @NotNull String alias,
                                             @NotNull String[] args) 
    {
        var list = new java.util.ArrayList<String>();

        // The hint is shown only before anything is typed; once the first character is entered, no
        // suggestion is returned.
        if (args.length == 1 && args[0].isEmpty())
        {
            // A ConfigUtil is created on every completion request rather than being held in a
            // field.
            var cfg = new me.nordavio.discordsynthesis.core.util.ConfigUtil(main);
            list.add(cfg.messages().getBugReportAutocompleteSuggestion());
        }

        return list;
    }
}
