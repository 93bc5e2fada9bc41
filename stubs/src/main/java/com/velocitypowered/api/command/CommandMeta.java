// Stand-in for Velocity's com.velocitypowered.api.command.CommandMeta.
package com.velocitypowered.api.command;

import java.util.Collection;

/**
 * The names a command answers to and the plugin that registered it.
 */
public interface CommandMeta {
    Collection<String> getAliases();

    Object getPlugin();

    interface Builder {
        Builder aliases(String... aliases);

        Builder plugin(Object plugin);

        CommandMeta build();
    }
}
