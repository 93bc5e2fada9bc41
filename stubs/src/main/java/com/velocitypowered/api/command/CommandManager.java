// Stand-in for Velocity's com.velocitypowered.api.command.CommandManager.
package com.velocitypowered.api.command;

import java.util.concurrent.CompletableFuture;

/**
 * Registers commands and runs command lines (without the leading slash).
 */
public interface CommandManager {
    CommandMeta.Builder metaBuilder(String alias);

    void register(CommandMeta meta, Command command);

    /**
     * Completes with true when a registered command handled the line.
     */
    CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine);
}
