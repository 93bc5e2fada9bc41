/*
 * Registers a /broadcast command that does no work of its own. Each invocation is wrapped as a
 * SpigotDSPlayer and handed to the core commands manager along with the command name and the raw
 * arguments.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;

/**
 * Broadcast command
 */
public class BroadcastCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public BroadcastCommand(DiscordSynthesis main)
    {
        super("broadcast");
        description = "Broadcast a message";
        usageMessage = "/broadcast <message>";
        setPermission("discordsynthesis.broadcast");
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
        // This always reports the command as handled, whatever the arguments, so any checking of
        // the message is left to the core handler.
        return true;
    }
}
