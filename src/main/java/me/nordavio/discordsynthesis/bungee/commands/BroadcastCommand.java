/*
 * Registers the proxy command broadcast and forwards each invocation to the core commands manager
 * under the command's own name, with the sender wrapped as a BungeeDSPlayer and arguments
 * unchanged; it offers no tab completion.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class BroadcastCommand extends Command {
    private DiscordSynthesis main;

    public BroadcastCommand(DiscordSynthesis main) {
        super("broadcast");
        this.main = main;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        main.getCore().getCommandsManager().executeCommand(main, new BungeeDSPlayer(sender), getName(), args);
    }
}
