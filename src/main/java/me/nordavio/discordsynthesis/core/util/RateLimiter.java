package me.nordavio.discordsynthesis.core.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-action, per-player cooldowns kept in memory; the state is lost on restart.
 */
public class RateLimiter {

    private final Map<String, Map<UUID, Long>> cooldowns;

    public RateLimiter() {
        this.cooldowns = new ConcurrentHashMap<>();
    }

    public boolean tryAction(UUID uuid, String action, int cooldownSeconds) {
        long now = System.currentTimeMillis();
        // The long literal keeps large second values from overflowing int.
        long cooldownMillis = cooldownSeconds * 1000L;

        Map<UUID, Long> actionCooldowns = cooldowns.computeIfAbsent(action, k -> new ConcurrentHashMap<>());

        Long lastAction = actionCooldowns.get(uuid);

        // A time exactly equal to the cooldown is allowed; a denied attempt does not reset the
        // timer. The update succeeds only if no other call changed the entry since the read, so
        // of two concurrent calls for one player only one is allowed.
        if (lastAction == null || (now - lastAction) >= cooldownMillis) {
            return lastAction == null
                    ? actionCooldowns.putIfAbsent(uuid, now) == null
                    : actionCooldowns.replace(uuid, lastAction, now);
        }

        return false;
    }

    public int getRemainingCooldown(UUID uuid, String action, int cooldownSeconds) {
        Map<UUID, Long> actionCooldowns = cooldowns.get(action);
        if (actionCooldowns == null) {
            return 0;
        }

        Long lastAction = actionCooldowns.get(uuid);
        if (lastAction == null) {
            return 0;
        }

        long now = System.currentTimeMillis();
        long cooldownMillis = cooldownSeconds * 1000L;
        long elapsed = now - lastAction;

        if (elapsed >= cooldownMillis) {
            return 0;
        }

        // Rounds up, so 2.1 s remaining reports 3 and under 1 s reports 1 while tryAction refuses.
        return (int) ((cooldownMillis - elapsed + 999) / 1000);
    }

    public void clearPlayer(UUID uuid) {
        for (Map<UUID, Long> actionCooldowns : cooldowns.values()) {
            actionCooldowns.remove(uuid);
        }
    }

    public void clearAction(String action) {
        cooldowns.remove(action);
    }

    public void clearAll() {
        cooldowns.clear();
    }

    public void cleanup() {
        long now = System.currentTimeMillis();
        // Entries older than one hour are dropped; a cooldown longer than that is forgotten by
        // cleanup.
        long maxAge = 3600000L;

        for (Map<UUID, Long> actionCooldowns : cooldowns.values()) {
            actionCooldowns.entrySet().removeIf(entry -> 
                (now - entry.getValue()) > maxAge
            );
        }
    }

}
