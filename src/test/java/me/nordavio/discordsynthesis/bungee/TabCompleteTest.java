/*
 * Three players join, Alice vanishes, and Steve asks for three completions, each expected to give
 * exactly one suggestion.
 */
package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** Through the proxy: /ds completes subcommands and names, and /report leaves vanished players out. */
class TabCompleteTest extends BungeeHostTest {
    @Override
    String[] otherPlugins() {
        return new String[]{"PremiumVanish"};
    }

    @Test
    void commandsComplete() throws InterruptedException {
        type("join Steve", "join Alex", "join Alice");
        // Waiting for Alice's join post lets her join finish before she vanishes.
        posted("#joins-deaths", "Alice");
        type("vanish Alice", "tab Steve /ds li", "tab Steve /ds link St", "tab Steve /report A");
        assertNotNull(proxy.awaitPrinted("suggestions to Steve: [link]", WAIT), String.valueOf(proxy.printed()));
        assertNotNull(proxy.awaitPrinted("suggestions to Steve: [Steve]", WAIT), String.valueOf(proxy.printed()));
        // Both Alex and Alice start with A, so getting Alex as the only suggestion shows that
        // vanished players are left out.
        assertNotNull(proxy.awaitPrinted("suggestions to Steve: [Alex]", WAIT), String.valueOf(proxy.printed()));
    }
}
