// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.command.defaults;

import org.bukkit.command.Command;

/** Base of commands a plugin puts straight into the command map. */
public abstract class BukkitCommand extends Command {
    protected BukkitCommand(String name) {
        super(name);
    }
}
