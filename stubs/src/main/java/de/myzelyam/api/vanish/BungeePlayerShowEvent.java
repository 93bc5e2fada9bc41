// Stand-in for PremiumVanish's de.myzelyam.api.vanish.BungeePlayerShowEvent (the BungeeCord side).
package de.myzelyam.api.vanish;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Event;

/**
 * Fired when a player becomes visible again.
 */
public class BungeePlayerShowEvent extends Event {
    private final ProxiedPlayer player;

    public BungeePlayerShowEvent(ProxiedPlayer player) {
        this.player = player;
    }

    public ProxiedPlayer getPlayer() {
        return player;
    }
}
