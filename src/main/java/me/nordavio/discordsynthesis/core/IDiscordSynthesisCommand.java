/*
 * Named command that runs with the plugin, its sender and the arguments.
 */
package me.nordavio.discordsynthesis.core;

public interface IDiscordSynthesisCommand {

    String getName();

    void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args);
}
