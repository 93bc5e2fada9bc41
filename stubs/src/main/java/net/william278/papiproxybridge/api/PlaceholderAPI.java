// Stand-in for PAPIProxyBridge's net.william278.papiproxybridge.api.PlaceholderAPI (proxy side).
package net.william278.papiproxybridge.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves placeholders for a player from an in-memory table instead of asking the player's
 * backend server. A host fills the table with {@link #setPlaceholder}; placeholders not in it
 * stay as written, as PlaceholderAPI leaves unknown ones.
 */
public final class PlaceholderAPI {
    private static final Map<UUID, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static PlaceholderAPI createInstance() {
        return new PlaceholderAPI();
    }

    public CompletableFuture<String> formatPlaceholders(String text, UUID player) {
        String result = text;
        for (Map.Entry<String, String> entry : VALUES.getOrDefault(player, Map.of()).entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return CompletableFuture.completedFuture(result);
    }

    /**
     * Host hook: the value that placeholder (written with its percent signs, e.g. "%player_level%")
     * has for that player.
     */
    public static void setPlaceholder(UUID player, String placeholder, String value) {
        VALUES.computeIfAbsent(player, uuid -> new ConcurrentHashMap<>()).put(placeholder, value);
    }

    /**
     * Host hook: forgets the player's values, for example when they leave.
     */
    public static void clearPlaceholders(UUID player) {
        VALUES.remove(player);
    }
}
