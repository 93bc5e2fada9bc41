/*
 * Registers the proxy command unlink, forwards execution to the core commands manager under the
 * literal key unlink, and completes the first argument with online player names.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class UnlinkCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public UnlinkCommand(DiscordSynthesis main) {
        super("unlink");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), "unlink", args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> completes = new ArrayList<>();
        // Names are suggested only for the first argument and only to senders holding
        // discordsynthesis.disconnect.others; everyone else gets an empty list.
        if (args.length == 1 && sender.hasPermission("discordsynthesis.disconnect.others")) {
            String current = args[0].toLowerCase();
            for (ProxiedPlayer p : main.getProxy().getPlayers()) {
                // The typed prefix and each name are both lowercased for matching, while the
                // real-cased name is what gets suggested.
                if (p.getName().toLowerCase().startsWith(current))
                    completes.add(p.getName());
            }
        }
        return completes;
    }
}
