// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/** Whoever runs a command: a player or the console; the host implements it. */
public interface CommandSender extends Permissible {
    void sendMessage(String message);

    void sendMessage(String... messages);

    Server getServer();

    String getName();

    Spigot spigot();

    /** Sends chat components; the host subclasses it. */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent component);
    }
}
