/*
 * Registers /unlink with the same permission node and the same tab completion as /disconnect.
 * Execution is forwarded to the core commands manager under the literal name "unlink", so the core
 * can tell which of the two commands was typed.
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
 * Unlink command (alias for /disconnect)
 */
public class UnlinkCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public UnlinkCommand(DiscordSynthesis main)
    {
        super("unlink"); // alias for disconnect command
        description = "Disconnect your Discord account from your Minecraft account (alias for /disconnect)";
        usageMessage = "/unlink";
        // This shares the discordsynthesis.disconnect node, so granting /disconnect also grants
        // /unlink.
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
                "unlink",
                args
        );
        // The name is passed as a literal above and equals getName(); changing super() alone would
        // not change what the core receives.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, 
                                             @NotNull String alias, 
                                             @NotNull String[] args) 
    {
        List<String> list = new java.util.ArrayList<>();
        // Only senders holding discordsynthesis.disconnect.others get suggestions, and only for
        // the first argument.
        if (args.length == 1 && sender.hasPermission("discordsynthesis.disconnect.others")) {
            String input = args[0].toLowerCase();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Vanished players are skipped. Names are matched case-insensitively and returned
                // with their real capitalisation, so "al" yields "Alex".
                if (!main.isVanished(p) && p.getName().toLowerCase().startsWith(input)) {
                    list.add(p.getName());
                }
            }
        }
        return list;
    }
}
