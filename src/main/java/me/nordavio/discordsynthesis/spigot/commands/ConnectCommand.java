/*
 * Registers /connect, which forwards the sender (wrapped as a SpigotDSPlayer), the command name
 * and the raw arguments to the core commands manager. All linking logic is left to the core.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;

public class ConnectCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public ConnectCommand(DiscordSynthesis main)
    {
        super("connect");
        description = "Connect your Discord account with your Minecraft account";
        usageMessage = "/connect <secret>";
        setPermission("discordsynthesis.connect");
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
        // This always reports the command as handled, whatever arguments were given.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, 
                                             @NotNull String alias, 
                                             @NotNull String[] args) 
    {
        // A fresh empty list is returned so that no suggestions appear for the secret. This
        // overrides Bukkit's default, which would offer online player names, and it satisfies the
        // NotNull return.
        return new ArrayList<>();
    }
}
