package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** The proxy enables the plugin, which says so in the status channel, and again when it stops. */
class StartStopTest extends BungeeHostTest {
    @Test
    void startAndStopMessagesReachTheStatusChannel() throws InterruptedException {
        String started = posted("#server-status", "");
        discord.clearPrinted();
        proxy.stop();
        // After clearing, the first #server-status line is the stop message.
        String stopped = posted("#server-status", "");
        assertNotEquals(started, stopped);
    }
}
