// Stand-in for Velocity's com.velocitypowered.api.proxy.ConsoleCommandSource.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

/**
 * The proxy's console.
 */
public interface ConsoleCommandSource extends CommandSource {
}
