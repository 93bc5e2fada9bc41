package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Issues 12 and 13 and job 34: the SuperVanish and chat-plugin hooks, through the plugin jar on the Spigot stand-in. */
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

    /**
     * Issues 13 and 23 and job 34: with chat channels on, each chat plugin's own event reaches the
     * channel its chat channel maps to.
     */
    @ParameterizedTest
    @ValueSource(strings = {"nChat", "VentureChat", "Chatty", "FancyChat", "Herochat", "LegendChat", "LunaChat", "TownyChat"})
    void chatPluginMessageReachesChatSync(String chatPlugin) throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin " + chatPlugin,
                "features chatSync: {useChannels: true, channelIds: {global: '#chat-sync'}}")) {
            s.line("join Steve");
            s.line("chat Steve hello through " + chatPlugin);
            assertNotNull(s.awaitDiscord("#chat-sync", "hello through " + chatPlugin));
        }
    }

    /** Job 34: CMI hears plain chat, and relays it by the CMI chat room the player is in. */
    @Test
    void cmiChatRoomMessageReachesChatSync() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin CMI",
                "features chatSync: {useChannels: true, channelIds: {staff: '#chat-sync'}}")) {
            s.line("join Steve");
            s.line("chatroom Steve staff");
            s.line("chat Steve hello through CMI");
            assertNotNull(s.awaitDiscord("#chat-sync", "hello through CMI"));
        }
    }
}
