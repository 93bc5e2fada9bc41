package me.nordavio.discordsynthesis.core.interactivechat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out display ids, keeps the registered displays with their rendered PNGs, and makes the
 * token that stands for a display in the message text until it is replaced for Discord.
 */
public class DisplayDataRegistry {

    /**
     * Starts at 0 and increments before returning, so the first id is 1; the atomic keeps
     * generateId free of the lock.
     */
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Kept in registration order, so trimming walks the oldest entries first. Guarded by this.
     */
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();

    private static final class Entry {
        private final long registeredAt = System.currentTimeMillis();
        private byte[] image;
    }

    public int generateId() {
        return nextId.incrementAndGet();
    }

    public synchronized void register(ImageDisplayData data) {
        // Registering an id again replaces its entry, which drops its image and restarts its age.
        entries.put(data.getId(), new Entry());
    }

    public String createPlaceholder(int id) {
        return "<ds-display:" + id + ">";
    }

    /**
     * @return the cached PNG of a display, or null when none was kept
     */
    public synchronized byte[] getImage(int id) {
        Entry entry = entries.get(id);
        return entry == null ? null : entry.image;
    }

    public synchronized void cacheImage(int id, byte[] png) {
        Entry entry = entries.get(id);
        // An id that was never registered or has already been trimmed is ignored, so no image is
        // kept for it.
        if (entry != null) {
            entry.image = png;
        }
    }

    /**
     * Drops displays registered more than maxAgeMillis ago, then the oldest cached images until
     * the rest fit in maxBytes.
     */
    public synchronized void trim(long maxAgeMillis, long maxBytes) {
        long now = System.currentTimeMillis();
        // Expired displays lose their whole entry, so a later cacheImage for them does nothing.
        entries.values().removeIf(entry -> now - entry.registeredAt > maxAgeMillis);
        long total = entries.values().stream().filter(e -> e.image != null).mapToLong(e -> e.image.length).sum();
        // Example: images of 40, 30 and 50 bytes, oldest first, with maxBytes 60. The total is
        // 120; dropping 40 gives 80, dropping 30 gives 50, and the loop stops. The entries stay;
        // only their images are cleared.
        for (Entry entry : entries.values()) {
            if (total <= maxBytes) {
                break;
            }
            if (entry.image != null) {
                total -= entry.image.length;
                entry.image = null;
            }
        }
    }

    public synchronized void clear() {
        entries.clear();
    }
}
