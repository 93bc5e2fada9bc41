// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

/** An entity in a world; the host implements it. */
public interface Entity extends Metadatable, CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();
}
