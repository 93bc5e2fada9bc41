/*
 * Registers the proxy command verify and passes each invocation, with the sender wrapped as a
 * BungeeDSPlayer and arguments unchanged, to the core commands manager under the command's name.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class VerifyCommand extends Command {
    private DiscordSynthesis main;

    public VerifyCommand(DiscordSynthesis main) {
        super("verify");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }
}
