package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A linked player's login is held until allowed from Discord or by /pin. */
class AuthorizationTest {
    @TempDir
    Path folder;

    /**
     * Links Steve to alice, then joins him again so the authorization DM is sent. A misspelled
     * effect before BLINDNESS is skipped.
     */
    private static SpigotFixture heldSteve(Path folder) throws Exception {
        SpigotFixture s = SpigotFixture.start(folder, "module authorization", "features authorization: {potionEffects: [BLINDNES, BLINDNESS]}");
        s.line("join Steve");
        s.line("console ds link Steve " + s.discord.userId("alice"));
        assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
        s.line("quit Steve");
        s.server.clearPrinted();
        s.line("join Steve");
        assertNotNull(s.awaitPrinted("[Steve]", "must be authorized"));
        return s;
    }

    /** The code in the DM authorizes the login; another code is refused. */
    @Test
    void pinWithTheCodeFromTheDm() throws Exception {
        try (SpigotFixture s = heldSteve(folder)) {
            Matcher code = Pattern.compile("/pin (\\w+)").matcher(s.awaitDiscord("DM to alice", "btnAllow"));
            assertEquals(true, code.find());
            s.line("cmd Steve /pin WRONG0code");
            assertNotNull(s.awaitPrinted("[Steve]", "invalid or has expired"));
            s.line("cmd Steve /pin " + code.group(1));
            assertNotNull(s.awaitPrinted("[Steve]", "login has been authorized"));
            assertNotNull(s.awaitPrinted("[Steve]", "game mode SURVIVAL"));
            assertNotNull(s.awaitPrinted("[Steve]", "effect BLINDNESS removed"));
        }
    }

    /** An unlinked player's /pin names a code that links him from Discord. */
    @Test
    void pinWhenNotLinked() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module authorization")) {
            s.line("join Steve");
            s.line("cmd Steve /pin");
            Matcher code = Pattern.compile("/connect (\\w+) ").matcher(s.awaitPrinted("[Steve]", "/connect"));
            assertEquals(true, code.find());
            s.line("discord slash alice connect code=" + code.group(1));
            assertNotNull(s.awaitDiscord("/connect by alice", "Done!"));
        }
    }

    /** The Deny button kicks the held player instead. */
    @Test
    void denyButtonKicks() throws Exception {
        try (SpigotFixture s = heldSteve(folder)) {
            assertNotNull(s.awaitDiscord("DM to alice", "btnDeny"));
            s.line("discord click alice btnDeny");
            assertNotNull(s.awaitPrinted("[Steve]", "kicked"));
        }
    }
}
