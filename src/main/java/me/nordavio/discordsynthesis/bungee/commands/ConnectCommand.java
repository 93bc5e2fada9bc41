/*
 * Registers the proxy command connect and hands each invocation to the core commands manager,
 * wrapping the sender as a BungeeDSPlayer and passing the arguments untouched.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class ConnectCommand extends Command implements TabExecutor {
    private DiscordSynthesis main;

    public ConnectCommand(DiscordSynthesis main) {
        super("connect");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        // A fresh empty list means the proxy suggests nothing for any argument position of this
        // command.
        return new ArrayList<>();
    }
}
