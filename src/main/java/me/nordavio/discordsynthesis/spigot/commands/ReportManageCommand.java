/*
 * Registers /reports and screens the sender before delegating. Non-player senders get a fixed
 * error message, and players are then checked through PermissionGuard for
 * discordsynthesis.reports.manage. Only after both checks pass is the call forwarded to the core
 * commands manager under the name "reports".
 */
package me.nordavio.discordsynthesis.spigot.commands;

import java.util.ArrayList;

import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

/**
 * Report management command
 */
public class ReportManageCommand extends BukkitCommand
{
    private final DiscordSynthesis plugin;
    private final ConfigUtil config;

    public ReportManageCommand(DiscordSynthesis plugin)
    {
        super("reports");
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.setDescription("Manage reports");
        this.setUsage("/reports");
        this.setPermission("discordsynthesis.reports.manage");
        this.setAliases(new ArrayList<>());
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args)
    {
        // The sender is wrapped before the player check so that the error below can be sent
        // through MessageBuilder to a console sender as well.
        SpigotDSPlayer player = new SpigotDSPlayer(sender);

        // This rejects the console and any other non-player sender.
        if (!(sender instanceof Player))
        {
            MessageBuilder.create(plugin)
                    .text("&cThis command can only be executed by a player!")
                    .sendTo(player);
            return true;
        }

        // Besides the permission set on the command, the node is checked explicitly here; when the
        // check fails, the method returns without delegating.
        if (!PermissionGuard.checkPermission(plugin, player, "discordsynthesis.reports.manage"))
        {
            return true;
        }

        // Delegate to core CommandsManager
        plugin.getCore().getCommandsManager().executeCommand(plugin, player, this.getName(), args);
        // All three paths return true, including both rejections.
        return true;
    }
}
