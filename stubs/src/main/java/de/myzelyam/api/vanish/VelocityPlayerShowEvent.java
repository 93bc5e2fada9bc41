// Stand-in for PremiumVanish's de.myzelyam.api.vanish.VelocityPlayerShowEvent (the Velocity side).
package de.myzelyam.api.vanish;

import com.velocitypowered.api.proxy.Player;

/**
 * Fired when a player becomes visible again.
 */
public class VelocityPlayerShowEvent {
    private final Player player;

    public VelocityPlayerShowEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
