// Stand-in for PremiumVanish's de.myzelyam.api.vanish.BungeeVanishAPI (the BungeeCord side).
package de.myzelyam.api.vanish;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Who is vanished on the proxy, kept in memory. A host drives it with {@link #hidePlayer} and
 * {@link #showPlayer}, and fires {@link BungeePlayerHideEvent}/{@link BungeePlayerShowEvent}
 * through its plugin manager when they return true.
 */
public final class BungeeVanishAPI {
    private static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

    private BungeeVanishAPI() {
    }

    public static boolean isInvisible(ProxiedPlayer player) {
        return INVISIBLE.contains(player.getUniqueId());
    }

    public static List<UUID> getInvisiblePlayers() {
        return new ArrayList<>(INVISIBLE);
    }

    /**
     * Host hook: vanishes the player; false if they already were.
     */
    public static boolean hidePlayer(ProxiedPlayer player) {
        return INVISIBLE.add(player.getUniqueId());
    }

    /**
     * Host hook: makes the player visible again; false if they were not vanished.
     */
    public static boolean showPlayer(ProxiedPlayer player) {
        return INVISIBLE.remove(player.getUniqueId());
    }
}
