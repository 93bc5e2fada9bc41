package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-game /ds, /disconnect and /discord jobs, through the plugin jar as the stand-in server loads it. */
class DsCommandsTest {
    @TempDir
    Path folder;

    /** /discord gives the invite; after /ds reload it gives the edited text, and chat still relays. */
    @Test
    void reloadAndDiscordInvite() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("cmd Steve /discord");
            assertNotNull(s.awaitPrinted("[Steve]", "Click here to join our Discord server!"));
            Path messages = s.dataFolder.resolve("messages.yml");
            Files.writeString(messages, Files.readString(messages).replace("Click here to join", "Come and join"));
            s.line("console ds reload");
            assertNotNull(s.awaitPrinted("[console]", "Configuration reloaded successfully!"));
            s.line("cmd Steve /discord");
            assertNotNull(s.awaitPrinted("[Steve]", "Come and join our Discord server!"));
            s.line("chat Steve still relayed");
            assertNotNull(s.awaitDiscord("#chat-sync", "still relayed"));
        }
    }

    /** /ds link stores the link and /ds verify sees it; /disconnect (and /unlink) removes it. */
    @Test
    void linkVerifyAndDisconnect() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "perm Steve discordsynthesis.disconnect")) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked", "Steve", "alice"));
            assertNotNull(s.awaitPrinted("[Steve]", "linked to Discord by an administrator"));
            s.line("console ds verify Steve");
            assertNotNull(s.awaitPrinted("[console]", "Their account is connected!"));
            s.line("cmd Steve /disconnect");
            assertNotNull(s.awaitPrinted("[Steve]", "Successfully disconnected!"));
            s.line("console ds verify Steve");
            assertNotNull(s.awaitPrinted("[console]", "Their account isn't connected!"));
            s.line("cmd Steve /unlink");
            assertNotNull(s.awaitPrinted("[Steve]", "Your account isn't connected!"));
        }
    }

    /** /unlink of an offline linked player unlinks him and says so. */
    @Test
    void unlinkOfflinePlayer() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "op Steve")) {
            s.line("join Alex");
            s.line("console ds link Alex " + s.discord.userId("bob"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("quit Alex");
            s.line("join Steve");
            s.line("cmd Steve /unlink Alex");
            assertNotNull(s.awaitPrinted("[Steve]", "Successfully disconnected Alex!"));
        }
    }

    /** The console may report a bug. */
    @Test
    void consoleReportsBug() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module bugReport")) {
            s.line("console reportbug doors stick");
            assertNotNull(s.awaitDiscord("#reports", "Bug Report", "doors stick"));
        }
    }

    /** The Discord member of a linked player gains and loses the role. */
    @Test
    void addAndRemoveRole() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("console ds addrole Steve " + s.discord.roleId("Moderator"));
            assertNotNull(s.awaitDiscord("role Moderator added to alice"));
            s.line("console ds removerole Steve " + s.discord.roleId("Moderator"));
            assertNotNull(s.awaitDiscord("role Moderator removed from alice"));
        }
    }

    /** A paused chat relay sends nothing either way, pause list shows it, and unpause restores it. */
    @Test
    void pauseAndUnpause() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("console ds pause chatsync");
            assertNotNull(s.awaitPrinted("[console]", "Chat Sync has been paused indefinitely"));
            s.line("console ds pause commandlog 2h");
            assertNotNull(s.awaitPrinted("[console]", "Command Log has been paused for 2h"));
            s.line("console ds pause list");
            assertNotNull(s.awaitPrinted("[console]", "Chat Sync - indefinite"));
            s.line("chat Steve said while paused");
            s.line("discord say #chat-sync alice heard while paused");
            // Gateway events are handled in order: once /stats is answered, the message was handled too.
            s.line("discord slash alice stats");
            assertNotNull(s.awaitDiscord("/stats by alice"));
            s.line("console ds unpause chatsync");
            assertNotNull(s.awaitPrinted("[console]", "Chat Sync has been unpaused"));
            s.line("chat Steve said after unpause");
            assertNotNull(s.awaitDiscord("#chat-sync", "said after unpause"));
            assertFalse(s.discord.printed().stream().anyMatch(l -> l.contains("said while paused")));
            assertFalse(s.server.printed().stream().anyMatch(l -> l.contains("heard while paused")));
        }
    }

    /** A mistyped subcommand gets the help; a linked player's stat is set, shown and reset. */
    @Test
    void stats() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("console ds stat Steve");
            assertNotNull(s.awaitPrinted("[console]", "/ds stats <player> [set|reset]"));
            s.line("console ds stats Steve set messages 7");
            assertNotNull(s.awaitPrinted("[console]", "Set messages of Steve to 7"));
            s.line("console ds stats Steve");
            assertNotNull(s.awaitPrinted("[console]", "Stats of Steve", "Messages: 7 "));
            s.line("console ds stats reset Steve");
            assertNotNull(s.awaitPrinted("[console]", "The stats of Steve have been reset"));
            s.line("console ds stats Steve");
            assertNotNull(s.awaitPrinted("[console]", "Stats of Steve", "Messages: 0 "));
        }
    }

    /** Right after a set, /ds stats still sums the player's stats over every channel, and the set stat totals the value set. */
    @Test
    void statsAfterSetCountEveryChannel() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module rewards", "features rewards:\n  linkRewards: []\n")) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("discord say #general alice in general");
            s.line("discord say #chat-sync alice in chat sync");
            assertNotNull(s.awaitPrinted("[Steve]", "in chat sync"));
            s.line("console ds stats Steve set reactions 4");
            assertNotNull(s.awaitPrinted("[console]", "Set reactions of Steve to 4"));
            s.line("console ds stats Steve");
            assertNotNull(s.awaitPrinted("[console]", "Stats of Steve", "Messages: 2 ", "Reactions: 4"));
            s.line("console ds stats Steve set messages 5");
            assertNotNull(s.awaitPrinted("[console]", "Set messages of Steve to 5"));
            s.line("console ds stats Steve");
            assertNotNull(s.awaitPrinted("[console]", "Stats of Steve", "Messages: 5 "));
        }
    }

    /** /ds completes its subcommands, online players and pauseable modules. */
    @Test
    void tabCompletion() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("tab Steve /ds re");
            assertNotNull(s.awaitPrinted("[Steve] suggestions: [reload, removerole]"));
            s.line("tab Steve /ds stats St");
            assertNotNull(s.awaitPrinted("[Steve] suggestions: [Steve]"));
            s.line("tab Steve /ds unpause c");
            assertNotNull(s.awaitPrinted("[Steve] suggestions: [chatSync, commandLog]"));
        }
    }
}
