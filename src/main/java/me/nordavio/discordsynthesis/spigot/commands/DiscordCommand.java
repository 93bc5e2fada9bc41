/*
 * Registers /discord with no permission and no aliases. Each use is forwarded, with the sender
 * wrapped as a SpigotDSPlayer, to the core commands manager under the name "discord".
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;

public class DiscordCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public DiscordCommand(DiscordSynthesis main)
    {
        super("discord");
        description = "Show Discord link";
        usageMessage = "/discord";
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
        // Bukkit's default completion applies.
        return true;
    }
}
