// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

/** Delivers an event to a listener. */
public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
