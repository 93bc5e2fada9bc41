// Stand-in for Velocity's com.velocitypowered.api.command.CommandSource.
package com.velocitypowered.api.command;

import com.velocitypowered.api.permission.PermissionSubject;

import net.kyori.adventure.audience.Audience;

/**
 * Anything that can run commands and be sent messages: players and the console.
 */
public interface CommandSource extends Audience, PermissionSubject {
}
