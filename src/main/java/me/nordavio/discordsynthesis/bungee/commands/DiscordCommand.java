/*
 * Registers the proxy command discord and passes each invocation, with the sender wrapped as a
 * BungeeDSPlayer and arguments unchanged, to the core commands manager under the command's name.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class DiscordCommand extends Command {
    private DiscordSynthesis main;

    public DiscordCommand(DiscordSynthesis main) {
        super("discord");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }
}
