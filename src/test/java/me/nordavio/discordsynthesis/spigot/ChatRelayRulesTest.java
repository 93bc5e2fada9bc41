package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules on the chat relay: the chat filter, the blacklist and the Discord cooldown. */
class ChatRelayRulesTest {
    @TempDir
    Path folder;

    /** A BLOCK filter keeps the message from Discord and tells the player; a REPLACE filter rewrites it. */
    @Test
    void chatFilter() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "features {chatSync: {filters: ["
                + "{type: CONTAINS, pattern: creeper, action: BLOCK}, "
                + "{type: CONTAINS, pattern: darn, action: REPLACE, replacement: '[censored]'}]}}")) {
            s.line("join Steve");
            s.line("chat Steve a Creeper is here");
            assertNotNull(s.awaitPrinted("[Steve]", "blocked by the chat filter"));
            s.line("chat Steve darn it");
            assertNotNull(s.awaitDiscord("#chat-sync", "[censored] it"));
            assertTrue(s.discord.printed().stream().noneMatch(l -> l.startsWith("#chat-sync") && l.contains("Creeper")));
        }
    }

    /** A player's message holding a blacklisted text (by default @everyone) is not synced to Discord. */
    @Test
    void blacklist() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("chat Steve hey @everyone");
            s.line("chat Steve after the ping");
            assertNotNull(s.awaitDiscord("#chat-sync", "after the ping"));
            assertTrue(s.discord.printed().stream().noneMatch(l -> l.startsWith("#chat-sync") && l.contains("hey @everyone")));
        }
    }

    /** With usePrefix on, only chat starting with the prefix is synced, and only that leading prefix is cut. */
    @Test
    void prefix() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "features {chatSync: {usePrefix: true}}")) {
            s.line("join Steve");
            s.line("chat Steve not for discord");
            s.line("chat Steve !wow! that works");
            assertNotNull(s.awaitDiscord("#chat-sync", "wow! that works"));
            assertTrue(s.discord.printed().stream().noneMatch(l -> l.startsWith("#chat-sync") && l.contains("not for discord")));
        }
    }

    /** A Discord message as long as the maximum is relayed; the user's second message within the cooldown is refused in the channel. */
    @Test
    void discordCooldown() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "features {chatSync: {maxCharacters: 16}}")) {
            s.line("join Steve");
            s.line("discord say #chat-sync alice first from alice");
            assertNotNull(s.awaitPrinted("[Steve]", "first from alice"));
            s.line("discord say #chat-sync alice second");
            assertNotNull(s.awaitDiscord("#chat-sync", "You cannot use Chat Sync for another"));
        }
    }
}
