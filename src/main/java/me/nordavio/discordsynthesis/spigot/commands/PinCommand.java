/*
 * Registers /pin under the discordsynthesis.pin permission. The sender, wrapped as a
 * SpigotDSPlayer, is forwarded with the name "pin" and the raw arguments to the core commands
 * manager.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;

/**
 * Pin command
 */
public class PinCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public PinCommand(DiscordSynthesis main)
    {
        super("pin");
        description = "Authorize pin";
        usageMessage = "/pin <secret>";
        setPermission("discordsynthesis.pin");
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
        // This always reports the command as handled; checking the secret is left to the core
        // handler.
        return true;
    }
}
