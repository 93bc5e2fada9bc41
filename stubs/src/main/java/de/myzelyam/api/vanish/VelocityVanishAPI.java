// Stand-in for PremiumVanish's de.myzelyam.api.vanish.VelocityVanishAPI (the Velocity side).
package de.myzelyam.api.vanish;

import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who is vanished on the proxy, kept in memory. A host drives it with {@link #hidePlayer} and
 * {@link #showPlayer}, and fires {@link VelocityPlayerHideEvent}/{@link VelocityPlayerShowEvent}
 * through its event manager when they return true.
 */
public final class VelocityVanishAPI {
    private static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

    private VelocityVanishAPI() {
    }

    public static List<UUID> getInvisiblePlayers() {
        return new ArrayList<>(INVISIBLE);
    }

    /**
     * Host hook: vanishes the player; false if they already were.
     */
    public static boolean hidePlayer(Player player) {
        return INVISIBLE.add(player.getUniqueId());
    }

    /**
     * Host hook: makes the player visible again; false if they were not vanished.
     */
    public static boolean showPlayer(Player player) {
        return INVISIBLE.remove(player.getUniqueId());
    }
}
