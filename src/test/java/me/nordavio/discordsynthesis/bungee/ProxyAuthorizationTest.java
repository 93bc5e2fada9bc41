/*
 * Runs a proxy with only the authorization module on: Steve is linked from the console to alice's
 * Discord id, leaves and joins again, and is then held. While he is held, neither his command nor
 * his chat line reaches the lobby server; after /pin with the code from the Discord message, the
 * login is authorized and /spawn is passed on.
 */
package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** On the proxy: a linked player is held until /pin with the code from the DM. */
class ProxyAuthorizationTest extends BungeeHostTest {
    @Override
    String[] modules() {
        return new String[]{"authorization"};
    }

    @Test
    void heldUntilPin() throws InterruptedException {
        type("join Steve", "console ds link Steve " + discord.userId("alice"));
        assertNotNull(proxy.awaitPrinted("Successfully linked", WAIT), String.valueOf(proxy.printed()));
        type("quit Steve");
        // Clearing the proxy output here leaves only the held session's lines for the checks
        // below.
        proxy.clearPrinted();
        type("join Steve");
        Matcher code = Pattern.compile("/pin (\\w+)").matcher(discord.awaitPrinted("btnAllow", WAIT));
        assertTrue(code.find());
        type("cmd Steve /spawn", "chat Steve what is /pin for");
        assertFalse(proxy.printed().contains("to server lobby from Steve: /spawn"));
        assertFalse(proxy.printed().contains("to server lobby from Steve: what is /pin for"));
        type("cmd Steve /pin " + code.group(1));
        assertNotNull(proxy.awaitPrinted("login has been authorized", WAIT), String.valueOf(proxy.printed()));
        type("cmd Steve /spawn");
        assertNotNull(proxy.awaitPrinted("to server lobby from Steve: /spawn", WAIT));
    }
}
