// Stand-in for Velocity's com.velocitypowered.api.command.Command.
package com.velocitypowered.api.command;

/**
 * Marks something the proxy can run for a {@link CommandSource}.
 */
public interface Command {
}
