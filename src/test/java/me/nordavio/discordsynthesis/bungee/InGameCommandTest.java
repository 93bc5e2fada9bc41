package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** Through the proxy: /discord is the plugin's own command, answered to the player and not passed on. */
class InGameCommandTest extends BungeeHostTest {
    @Test
    void discordCommandAnswersThePlayer() {
        type("join Steve", "cmd Steve /discord");
        assertNotNull(proxy.awaitPrinted("to Steve: ", WAIT), String.valueOf(proxy.printed()));
        // The proxy prints "to server lobby from" for whatever it forwards, so this line's absence
        // shows /discord stayed on the proxy.
        assertFalse(proxy.printed().contains("to server lobby from Steve: /discord"));
    }
}
