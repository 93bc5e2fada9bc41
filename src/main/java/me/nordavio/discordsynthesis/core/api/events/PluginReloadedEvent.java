package me.nordavio.discordsynthesis.core.api.events;

/**
 * This event is fired after the plugin configuration has been reloaded
 */
public class PluginReloadedEvent extends Event {
    /**
     * Carries only the base timestamp; listeners must re-read configuration themselves.
     */
    public PluginReloadedEvent() {
        super();
    }
}
