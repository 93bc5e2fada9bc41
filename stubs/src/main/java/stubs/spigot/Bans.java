// Stand-in for the Spigot server's name ban list (org.bukkit.BanList and BanEntry, implemented by the host).
package stubs.spigot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

/** Bans by player name, ignoring case, with their reason and who banned. */
final class Bans implements BanList<Object> {
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    void add(String name, String reason, String source) {
        entries.put(name.toLowerCase(), new Entry(reason, source));
    }

    void remove(String name) {
        entries.remove(name.toLowerCase());
    }

    @Override
    public BanEntry<Object> getBanEntry(String target) {
        return entries.get(target.toLowerCase());
    }

    @Override
    public boolean isBanned(String target) {
        return entries.containsKey(target.toLowerCase());
    }

    private record Entry(String reason, String source) implements BanEntry<Object> {
        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public String getSource() {
            return source;
        }
    }
}
