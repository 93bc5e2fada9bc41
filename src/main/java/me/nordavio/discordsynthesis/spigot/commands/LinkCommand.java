/*
 * Registers /link, which uses the /connect permission node but forwards to the core commands
 * manager under the literal name "link". The core therefore receives "link", not "connect", and
 * gets no suggestions for the secret.
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;

/**
 * Link command (alias for /connect)
 */
public class LinkCommand extends BukkitCommand
{
    private DiscordSynthesis main;

    public LinkCommand(DiscordSynthesis main)
    {
        super("link"); // alias for connect command
        description = "Connect your Discord account with your Minecraft account (alias for /connect)";
        usageMessage = "/link <secret>";
        // This is the same node as /connect, so granting one command grants both.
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
                "link",
                args
        );
        // The name is passed as a literal above; it equals getName() today, but renaming the
        // command in super() would not change what the core receives.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, 
                                             @NotNull String alias, 
                                             @NotNull String[] args) 
    {
        // The empty list suppresses Bukkit's default player-name suggestions for the secret.
        return new ArrayList<>();
    }
}
