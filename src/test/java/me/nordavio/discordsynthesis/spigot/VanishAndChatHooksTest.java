/*
 * Checks that the plugin, loaded by SpigotFixture into a test server in a temporary folder, posts
 * joins and leaves to Discord by SuperVanish's vanish state, and relays chat raised through each
 * chat plugin's own event into the mapped Discord channel. Each test starts a fixture from setup
 * lines, drives it with text lines through s.line, and polls the lines Discord printed with
 * awaitDiscord. Mute cases register a listener that cancels the chat event while a flag is set,
 * then clear the flag so the next message passes.
 */
package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The SuperVanish and chat-plugin hooks, through the plugin jar on the Spigot stand-in. */
class VanishAndChatHooksTest {
    /**
     * JUnit injects a fresh directory for each test, so every fixture starts from an empty server
     * folder.
     */
    @TempDir
    Path folder;

    /** With hideVanishedPlayers at its default (true), a vanished player's join is not posted. */
    @Test
    void vanishedJoinIsHidden() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin SuperVanish")) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
            // Dropping the first join's line means any Steve "joined" line found later must come
            // from his rejoin.
            s.discord.clearPrinted();
            s.line("vanish Steve");
            s.line("quit Steve");
            s.line("join Steve");
            // Alex's join comes after Steve's rejoin, so awaiting it gives the rejoin time to be
            // posted before the check.
            s.line("join Alex");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Alex", "joined"));
            List<String> steveJoined = s.discord.printed().stream()
                    .filter(l -> l.contains("#joins-deaths") && l.contains("Steve") && l.contains("joined")).toList();
            // An empty list shows Steve's rejoin while vanished produced no join line.
            assertEquals(List.of(), steveJoined);
        }
    }

    /** Vanishing in SuperVanish is posted as a leave, and appearing as a join. */
    @Test
    void vanishAndAppearArePosted() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin SuperVanish")) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
            // Clearing here keeps the later wait for "joined" from matching the first join's line.
            s.discord.clearPrinted();
            s.line("vanish Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "left"));
            s.line("unvanish Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
        }
    }

    /**
     * With chat channels on, each chat plugin's own event reaches
     * the channel its chat channel maps to; one that another plugin cancels (a mute) does not.
     */
    @ParameterizedTest
    @ValueSource(strings = {"nChat com.nickuc.chat.api.events.PublicMessageEvent", "VentureChat", "Chatty",
            "FancyChat de.oliver.fancychat.api.events.ChatMessageSendEvent", "Herochat com.dthielke.herochat.ChannelChatEvent",
            "LegendChat br.com.devpaulo.legendchat.api.events.ChatMessageEvent",
            "LunaChat com.github.ucchyocean.lc3.event.LunaChatChannelChatEvent",
            "TownyChat com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent"})
    void chatPluginMessageReachesChatSync(String chatPluginAndEvent) throws Exception {
        // For example "Herochat com.dthielke.herochat.ChannelChatEvent" gives the plugin name at
        // index 0 and the event class at index 1; "VentureChat" alone has length 1 and skips the
        // mute step.
        String[] chatPlugin = chatPluginAndEvent.split(" ");
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin " + chatPlugin[0],
                "features chatSync: {useChannels: true, channelIds: {global: '#chat-sync'}}")) {
            s.line("join Steve");
            if (chatPlugin.length > 1) {
                AtomicBoolean muted = new AtomicBoolean(true);
                // The listener cancels the chat plugin's event while muted is true; passing false
                // for ignoreCancelled makes it run even on an event that is already cancelled.
                s.server.getPluginManager().registerEvent(Class.forName(chatPlugin[1]).asSubclass(Event.class), new Listener() { },
                        EventPriority.NORMAL, (l, e) -> ((Cancellable) e).setCancelled(muted.get()),
                        s.server.getPluginManager().getPlugin("DiscordSynthesis"), false);
                s.line("chat Steve muted words");
                // Unmuting lets the next message go through.
                muted.set(false);
            }
            s.line("chat Steve hello through " + chatPlugin[0]);
            assertNotNull(s.awaitDiscord("#chat-sync", "hello through " + chatPlugin[0]));
            // Run only after the later message has arrived, this shows the cancelled message was
            // never relayed.
            assertEquals(List.of(), s.discord.printed().stream().filter(l -> l.contains("muted words")).toList());
        }
    }

    /**
     * CMI hears plain chat, and relays it by the CMI chat room the player is
     * in, unless another plugin cancels it (a mute).
     */
    @Test
    void cmiChatRoomMessageReachesChatSync() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin CMI",
                "features chatSync: {useChannels: true, channelIds: {staff: '#chat-sync'}}")) {
            s.line("join Steve");
            // Steve joins the CMI chat room "staff", which the config maps to #chat-sync.
            s.line("chatroom Steve staff");
            AtomicBoolean muted = new AtomicBoolean(true);
            // CMI's relay starts from plain AsyncPlayerChatEvent, so the mute cancels that event.
            s.server.getPluginManager().registerEvent(AsyncPlayerChatEvent.class, new Listener() { }, EventPriority.NORMAL,
                    (l, e) -> ((Cancellable) e).setCancelled(muted.get()), s.server.getPluginManager().getPlugin("DiscordSynthesis"), false);
            s.line("chat Steve muted words");
            muted.set(false);
            s.line("chat Steve hello through CMI");
            assertNotNull(s.awaitDiscord("#chat-sync", "hello through CMI"));
            assertEquals(List.of(), s.discord.printed().stream().filter(l -> l.contains("muted words")).toList());
        }
    }
}
