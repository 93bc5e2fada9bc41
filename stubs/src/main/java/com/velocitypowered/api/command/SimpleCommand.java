// Stand-in for Velocity's com.velocitypowered.api.command.SimpleCommand.
package com.velocitypowered.api.command;

/**
 * A command that gets its arguments already split on spaces, as on Bukkit and BungeeCord.
 */
public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    /**
     * Who ran the command and with which arguments; the alias itself is not among them.
     */
    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
