/*
 * Registers /report and forwards execution to the core commands manager. Arguments are completed
 * in two stages: the first from visible online player names, the second with a reason hint taken
 * from the messages config.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Report command
 */
public class ReportCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public ReportCommand(DiscordSynthesis main)
    {
        super("report");
        description = "Report a player";
        usageMessage = "/report <player> <message>";
        setPermission("discordsynthesis.report");
        setAliases(new ArrayList<>());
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
        // This always reports the command as handled, whatever arguments were given.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender,
                                             @NotNull String alias,
                                             @NotNull String[] args) 
    {
        var list = new java.util.ArrayList<String>();

        // For the first argument, online players are offered when their lowercased name starts
        // with the lowercased input; for example "no" matches "Notch". Vanished players are
        // excluded.
        if (args.length == 1)
        {
            String input = args[0].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers())
            {
                if (!main.isVanished(p) && p.getName().toLowerCase().startsWith(input)) 
                {
                    list.add(p.getName());
                }
            }
        }
        else if (args.length == 2 && args[1].isEmpty())
        {
            // As in ReportBugCommand, a ConfigUtil is built for each request.
            var cfg = new me.nordavio.discordsynthesis.core.util.ConfigUtil(main);
            list.add(cfg.messages().getReportReasonAutocompleteSuggestion());
        }

        return list;
    }
}
