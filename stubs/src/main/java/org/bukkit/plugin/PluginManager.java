// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * The server's plugins and event registration; the host implements it. Listeners go into the
 * {@link org.bukkit.event.HandlerList} that the event class's static getHandlerList() returns.
 */
public interface PluginManager {
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    void disablePlugin(Plugin plugin);

    /**
     * Registers every {@link org.bukkit.event.EventHandler} method the listener's class declares.
     * Like Bukkit, find them with getDeclaredMethods and setAccessible(true): some listeners are
     * private or anonymous classes.
     */
    void registerEvents(Listener listener, Plugin plugin);

    void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled);
}
