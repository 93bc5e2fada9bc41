/*
 * With only linkRequired on, an unlinked Steve is kicked at his first join with a kick text
 * holding a /connect code, and he is not left on the proxy; once alice sends Discord's /connect
 * with that code, his next join keeps him.
 */
package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** On the proxy: an unlinked player is kicked at login with a code; once linked by it, they get in. */
class RequiredLinkingTest extends BungeeHostTest {
    @Override
    String[] modules() {
        return new String[]{"linkRequired"};
    }

    @Test
    void unlinkedIsKickedAndLinkedGetsIn() throws InterruptedException {
        type("join Steve");
        String kick = proxy.awaitPrinted("kicked Steve: ", WAIT);
        Matcher code = Pattern.compile("/connect (\\w+)").matcher(String.valueOf(kick));
        assertTrue(code.find(), String.valueOf(proxy.printed()));
        assertNull(proxy.getPlayer("Steve"));
        discord.handleLine("discord slash alice connect code=" + code.group(1));
        // Waiting for the edited reply puts the stored link ahead of the second join.
        assertNotNull(discord.awaitPrinted("/connect by alice reply edited", WAIT));
        type("join Steve");
        assertNotNull(proxy.getPlayer("Steve"), String.valueOf(proxy.printed()));
    }
}
