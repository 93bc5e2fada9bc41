/*
 * Runs the broadcast command. The broadcasting module and permission checks come first. It then
 * joins the arguments into one message, hands that and the sender to the core's broadcast manager,
 * and confirms to the sender. With no arguments it sends the configured prompt and broadcasts
 * nothing.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * Handles /broadcast command - allows admins to send messages to all players
 */
public class BroadcastCommand implements IDiscordSynthesisCommand {
    
    @Override
    public String getName() {
        return "broadcast";
    }
    
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // isEnabled is given no sender, so a disabled module ends the command without replying to
        // the sender.
        if (!ModuleGuard.isEnabled(plugin, Modules.BROADCASTING))
            return;
        
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.broadcast"))
            return;
        
        ConfigUtil config = new ConfigUtil(plugin);
        
        if (args.length < 1) {
            MessageBuilder.create(plugin)
                    .text(config.messages().getBroadcastEnterMessage())
                    .sendTo(sender);
            return;
        }
        
        // Join all arguments into message
        StringBuilder messageBuilder = new StringBuilder();
        // Words are rejoined with single spaces, e.g. args {"Server","restart"} become "Server
        // restart", so the spacing the sender typed between words is not kept.
        for (int i = 0; i < args.length; i++) {
            if (i > 0) messageBuilder.append(" ");
            messageBuilder.append(args[i]);
        }
        String message = messageBuilder.toString();
        
        // Send broadcast
        plugin.getCore().getBroadcastManager().onBroadcast(sender, message);
        
        // The success message follows as soon as onBroadcast returns, and nothing here checks what
        // that call did.
        MessageBuilder.create(plugin)
                .text(config.messages().getSuccessfulBroadcast())
                .sendTo(sender);
    }
}
