package me.nordavio.discordsynthesis.core.util;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;

/**
 * Strips terminal color codes from console lines and hands the plain text and level to the events
 * manager.
 */
public class ConsoleLogHandler {
    private final IDiscordSynthesis plugin;

    public ConsoleLogHandler(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle console log message from any logging system
     * @param message The log message
     * @param level The log level (INFO, WARN, ERROR, etc.)
     */
    public void handleLog(String message, String level) {
        // Remove ANSI color codes that might be in the message
        String cleanMessage = message.replaceAll("\u001B\\[[;\\d]*m", "");

        // Only the ANSI color sequences are stripped before forwarding; the level string is passed
        // through unchanged, and a null message fails in replaceAll above.
        plugin.getCore().getEventsManager().onConsoleLog(cleanMessage, level);
    }
}
