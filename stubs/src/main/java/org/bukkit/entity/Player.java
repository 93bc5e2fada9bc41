// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/** An online player; the host implements it. */
public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    @Override
    Spigot spigot();

    abstract class Spigot extends CommandSender.Spigot {
    }
}
