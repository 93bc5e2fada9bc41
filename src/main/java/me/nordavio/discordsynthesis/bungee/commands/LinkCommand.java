/*
 * Registers the proxy command link and forwards each invocation to the core commands manager with
 * the literal key link, which matches the registered name.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class LinkCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public LinkCommand(DiscordSynthesis main) {
        super("link");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), "link", args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        // An empty list means no suggestions for any argument, player names included.
        return new ArrayList<>();
    }
}
