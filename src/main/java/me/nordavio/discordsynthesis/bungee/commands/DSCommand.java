/*
 * Registers the root proxy command ds, forwards execution to the core commands manager, and builds
 * tab completions itself. Completion depends on argument position: the first argument matches a
 * fixed list of subcommand names, the second matches online player names or pauseable module IDs
 * depending on the subcommand, and any later position gets nothing. Matching is a case-insensitive
 * prefix test on what has been typed.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class DSCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public DSCommand(DiscordSynthesis main) {
        super("ds");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The literal "ds" equals the name given to super, so the manager receives the same key
        // getName() would return.
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), "ds", args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> completes = new ArrayList<>();

        if (args.length == 1) {
            // Typed text is lowercased first, so "UN" yields unpause; an empty argument matches
            // all nine entries.
            List<String> list = Arrays.asList("reload", "help", "addrole", "removerole", "link", "verify", "pause", "unpause", "stats");
            String current = args[0].toLowerCase();
            completes.addAll(list.stream().filter(s -> s.startsWith(current)).collect(Collectors.toList()));
        } else if (args.length == 2) {
            String subcommand = args[0].toLowerCase();
            String current = args[1].toLowerCase();
            if (subcommand.equals("addrole") || subcommand.equals("removerole") || subcommand.equals("link") || subcommand.equals("verify") || subcommand.equals("stats")) {
                for (ProxiedPlayer p : main.getProxy().getPlayers()) {
                    if (p.getName().toLowerCase().startsWith(current))
                        completes.add(p.getName());
                }
            } else if (subcommand.equals("pause")) {
                for (Modules module : Modules.values()) {
                    // Module IDs are compared lowercased but added in their declared case, and
                    // modules not marked pauseable are never offered.
                    if (module.isPauseable() && module.getId().toLowerCase().startsWith(current)) {
                        completes.add(module.getId());
                    }
                }
            } else if (subcommand.equals("unpause")) {
                // Unpause also accepts the keyword all, which is offered ahead of the module IDs.
                if ("all".startsWith(current)) completes.add("all");
                for (Modules module : Modules.values()) {
                    if (module.isPauseable() && module.getId().toLowerCase().startsWith(current)) {
                        completes.add(module.getId());
                    }
                }
            }
        }

        return completes;
    }
}
