/*
 * Registers the name "link" and forwards every call, with the same plugin, sender and arguments,
 * to one ConnectCommand it creates once, so both names behave the same.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;

/**
 * Handles /link command as an alias for /connect command.
 */
public class LinkCommand implements IDiscordSynthesisCommand {
    
    /**
     * A single instance serves all calls, which works because ConnectCommand keeps no fields
     * between executions.
     */
    private final ConnectCommand connectCommand;
    
    public LinkCommand() {
        this.connectCommand = new ConnectCommand();
    }
    
    @Override
    public String getName() {
        return "link";
    }
    
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // Delegate to ConnectCommand
        connectCommand.execute(plugin, sender, args);
    }
}
