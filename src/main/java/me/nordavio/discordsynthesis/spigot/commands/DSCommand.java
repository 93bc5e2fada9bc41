/*
 * Registers the /ds command and completes its arguments. Execution is forwarded untouched to the
 * core commands manager under the name "ds". Tab completion is worked out locally: the first
 * argument is matched against a fixed list of subcommand names, and the second is filled with
 * visible online player names or pauseable module ids, depending on which subcommand was typed.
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
 * Discord Synthesis command
 */
public class DSCommand extends BukkitCommand 
{
    private DiscordSynthesis main;

    public DSCommand(DiscordSynthesis main)
    {
        super("ds");
        description = "Main Discord Synthesis Command";
        // No permission is set here, unlike /connect or /pin, so this class puts no permission on
        // the command itself.
        usageMessage = "/ds";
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
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender,
                                             @NotNull String alias,
                                             @NotNull String[] args)
    {
        var list = new java.util.ArrayList<String>();

        if (args.length == 1)
        {
            var subcommands = java.util.Arrays.asList(
                "reload", "help", "addrole", "removerole",
                "link", "verify", "pause", "unpause", "stats"
            );
            // The input is lowercased and every candidate is already lowercase, so startsWith acts
            // case-insensitively; for example "RE" becomes "re" and matches "reload" and
            // "removerole".
            String input = args[0].toLowerCase();
            // An empty first argument matches every subcommand, so all nine names are offered.
            list.addAll(subcommands.stream()
                    .filter(cmd -> cmd.startsWith(input))
                    .collect(java.util.stream.Collectors.toList()));
        } 
        else if (args.length == 2)
        {
            String subcmd = args[0].toLowerCase();
            String input = args[1].toLowerCase();

            // For these five subcommands the second argument is completed with online player
            // names; help and reload get no second-argument suggestions.
            if (subcmd.equals("addrole") ||
                subcmd.equals("removerole") ||
                subcmd.equals("link") ||
                subcmd.equals("verify") ||
                subcmd.equals("stats"))
            {
                for (Player p : Bukkit.getOnlinePlayers())
                {
                    // Vanished players are skipped. The match compares lowercased names, but the
                    // suggestion keeps the real capitalisation, so input "st" yields "Steve".
                    if (!main.isVanished(p) && p.getName().toLowerCase().startsWith(input)) 
                    {
                        list.add(p.getName());
                    }
                }
            } 
            else if (subcmd.equals("pause"))
            {
                // Only modules whose isPauseable flag is set are offered; ids are compared in
                // lowercase but added exactly as stored.
                for (var m : me.nordavio.discordsynthesis.core.constants.Modules.values())
                {
                    if (m.isPauseable() && m.getId().toLowerCase().startsWith(input))
                    {
                        list.add(m.getId());
                    }
                }
            } 
            else if (subcmd.equals("unpause"))
            {
                // The literal "all" is added before any module id, so with empty input it is
                // listed first.
                if ("all".startsWith(input)) 
                {
                    list.add("all");
                }
                for (var m : me.nordavio.discordsynthesis.core.constants.Modules.values())
                {
                    if (m.isPauseable() && m.getId().toLowerCase().startsWith(input))
                    {
                        list.add(m.getId());
                    }
                }
            }
        }
        
        // With three or more arguments, or an unrecognised first argument, this list stays empty.
        return list;
    }
}
