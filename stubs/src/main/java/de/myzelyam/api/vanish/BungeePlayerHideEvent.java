// Stand-in for PremiumVanish's de.myzelyam.api.vanish.BungeePlayerHideEvent (the BungeeCord side).
package de.myzelyam.api.vanish;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Event;

/**
 * Fired when a player vanishes.
 */
public class BungeePlayerHideEvent extends Event {
    private final ProxiedPlayer player;

    public BungeePlayerHideEvent(ProxiedPlayer player) {
        this.player = player;
    }

    public ProxiedPlayer getPlayer() {
        return player;
    }
}
