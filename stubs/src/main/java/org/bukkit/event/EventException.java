// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event;

/** Wraps what a listener threw while handling an event. */
public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
