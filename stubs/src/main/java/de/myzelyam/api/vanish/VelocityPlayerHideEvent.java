// Stand-in for PremiumVanish's de.myzelyam.api.vanish.VelocityPlayerHideEvent (the Velocity side).
package de.myzelyam.api.vanish;

import com.velocitypowered.api.proxy.Player;

/**
 * Fired when a player vanishes.
 */
public class VelocityPlayerHideEvent {
    private final Player player;

    public VelocityPlayerHideEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
