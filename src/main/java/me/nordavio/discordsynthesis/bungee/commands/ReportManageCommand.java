/*
 * Registers the proxy command reports and gates it twice before handing it to the core commands
 * manager under the key reports: senders that are not proxied players get a red error message, and
 * players must pass the discordsynthesis.reports.manage permission check.
 */
package me.nordavio.discordsynthesis.bungee.commands;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportManageCommand extends Command {
    
    private final DiscordSynthesis plugin;
    private final ConfigUtil config;
    
    public ReportManageCommand(DiscordSynthesis plugin) {
        super("reports");
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }
    
    @Override
    public void execute(CommandSender sender, String[] args) {
        // Check if sender is a player
        if (!(sender instanceof ProxiedPlayer)) {
            // The console is still wrapped as a BungeeDSPlayer so MessageBuilder can deliver the
            // error to it; &c in the text is a colour code.
            BungeeDSPlayer dsSender = new BungeeDSPlayer(sender);
            MessageBuilder.create(plugin)
                    .text("&cThis command can only be executed by a player!")
                    .sendTo(dsSender);
            return;
        }
        
        BungeeDSPlayer player = new BungeeDSPlayer(sender);
        
        // Check permission
        if (!PermissionGuard.checkPermission(plugin, player, "discordsynthesis.reports.manage")) {
            // A false result from the guard ends here without running the command.
            return;
        }
        
        // Execute command through framework
        plugin.getCore().getCommandsManager().executeCommand(plugin, player, "reports", args);
    }
}
