/*
 * Registers /disconnect and forwards execution to the core commands manager under its own name.
 * For senders holding discordsynthesis.disconnect.others, the first argument is completed with
 * visible online player names.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Disconnect command
 */
public class DisconnectCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public DisconnectCommand(DiscordSynthesis main)
    {
        super("disconnect");
        description = "Disconnect your discord account from your Minecraft account";
        usageMessage = "/disconnect";
        setPermission("discordsynthesis.disconnect");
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
        // This always reports the command as handled.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, 
                                             @NotNull String alias, 
                                             @NotNull String[] args) 
    {
        List<String> list = new java.util.ArrayList<>();
        // Player names are suggested only to senders with the .others node; everyone else gets an
        // empty list, and nothing is offered past the first argument.
        if (args.length == 1 && sender.hasPermission("discordsynthesis.disconnect.others")) {
            String input = args[0].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Vanished players are left out. Both sides are lowercased, so "AL" matches
                // "Alex", and the real name is returned.
                if (!main.isVanished(p) && p.getName().toLowerCase().startsWith(input)) {
                    list.add(p.getName());
                }
            }
        }
        return list;
    }
}
