/*
 * Registers /verify under the discordsynthesis.verify permission. The sender, wrapped as a
 * SpigotDSPlayer, is forwarded with the command name and the raw arguments to the core commands
 * manager.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;

/**
 * Verify command
 */
public class VerifyCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public VerifyCommand(DiscordSynthesis main)
    {
        super("verify");
        description = "Verify if a user is connected or not";
        usageMessage = "/verify <user>";
        setPermission("discordsynthesis.verify");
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
        // This always reports the command as handled. Since tabComplete is not overridden,
        // Bukkit's default player-name completion applies to the user argument.
        return true;
    }
}
