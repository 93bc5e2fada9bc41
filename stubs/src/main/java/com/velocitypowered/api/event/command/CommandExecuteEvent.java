// Stand-in for Velocity's com.velocitypowered.api.event.command.CommandExecuteEvent.
package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;

/**
 * Fired before the proxy runs a command line; the command is given without its slash.
 */
public final class CommandExecuteEvent {
    private final CommandSource commandSource;
    private final String command;

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() {
        return commandSource;
    }

    public String getCommand() {
        return command;
    }
}
