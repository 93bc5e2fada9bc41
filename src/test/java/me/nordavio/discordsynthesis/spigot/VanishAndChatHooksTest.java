package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issues 12 and 13: the SuperVanish and nChat hooks, through the plugin jar on the Spigot stand-in. */
class VanishAndChatHooksTest {
    @TempDir
    Path folder;

    /** Issue 12: with hideVanishedPlayers at its default (true), a vanished player's join is not posted. */
    @Test
    void vanishedJoinIsHidden() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin SuperVanish")) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
            s.discord.clearPrinted();
            s.line("vanish Steve");
            s.line("quit Steve");
            s.line("join Steve");
            s.line("join Alex");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Alex", "joined"));
            List<String> steveJoined = s.discord.printed().stream()
                    .filter(l -> l.contains("#joins-deaths") && l.contains("Steve") && l.contains("joined")).toList();
            assertEquals(List.of(), steveJoined);
        }
    }

    /** Job 36: vanishing in SuperVanish is posted as a leave, and appearing as a join. */
    @Test
    void vanishAndAppearArePosted() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin SuperVanish")) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
            s.discord.clearPrinted();
            s.line("vanish Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "left"));
            s.line("unvanish Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
        }
    }

    /** Issue 13: with chat channels on, nChat's public message reaches the channel its chat channel maps to. */
    @Test
    void nChatMessageReachesChatSync() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin nChat",
                "features chatSync: {useChannels: true, channelIds: {global: '#chat-sync'}}")) {
            s.line("join Steve");
            s.line("chat Steve hello through nChat");
            assertNotNull(s.awaitDiscord("#chat-sync", "hello through nChat"));
        }
    }
}
