package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Discord-side jobs on Spigot, through the plugin jar. */
class DiscordSideTest {
    @TempDir
    Path folder;

    /** The bot's presence is the configured status with %players%, %maxplayers% and %server% filled in. */
    @Test
    void botStatus() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "bot activity: '%players%/%maxplayers% on %server%'")) {
            assertNotNull(s.awaitDiscord("presence online, playing 0/20 on lobby"));
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("presence online, playing 1/20 on lobby"));
        }
    }

    /** /connect without a code DMs one that links in game, not in Discord; /verify and /link take a code from the game. */
    @Test
    void connectByDmAndLinkCodes() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "perm Steve discordsynthesis.connect",
                "perm Alex discordsynthesis.connect")) {
            s.line("join Steve");
            s.line("discord slash alice connect");
            Matcher code = Pattern.compile("code is \\*\\*(\\S+)\\*\\*").matcher(s.awaitDiscord("Your link code is"));
            assertTrue(code.find());
            s.line("discord slash alice connect code=" + code.group(1));
            assertNotNull(s.awaitDiscord("/connect by alice", "enter it in Minecraft"));
            s.line("cmd Steve /connect " + code.group(1));
            assertNotNull(s.awaitPrinted("[Steve]", "Your account has been linked to Discord!"));
            s.line("join Alex");
            s.line("cmd Alex /connect");
            code = Pattern.compile("code is: (\\S+)").matcher(s.awaitPrinted("[Alex]", "code is:"));
            assertTrue(code.find());
            s.line("discord slash bob verify code=" + code.group(1));
            assertNotNull(s.awaitDiscord("/verify by bob", "Done!"));
            s.line("discord slash carol link code=" + code.group(1));
            assertNotNull(s.awaitDiscord("/link by carol", "invalid"));
        }
    }

    /** /stats and /players answer with the players online. */
    @Test
    void statsAndPlayers() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("discord slash alice stats");
            assertNotNull(s.awaitDiscord("/stats by alice", "Online Players: 2"));
            s.line("discord slash alice players");
            assertNotNull(s.awaitDiscord("/players by alice", "Online Players (2)", "Steve", "Alex"));
        }
    }

    /** A custom command from config.yml is registered, runs its command, answers and posts to its channel; a value stays one argument. */
    @Test
    void customCommand() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "config customCommands: [{name: greet, description: Greets,"
                + " response: 'Hello %who%! %avatar%', command: 'discord', parameters: [{name: who, description: Who, isRequired: true}],"
                + " responseType: TEXT, sendToChannel: true, messageType: TEXT, textMessage: '%user% greeted %who%',"
                + " channelID: '#general'}, {name: reset, description: Resets, response: 'Reset %who%',"
                + " command: 'ds stats reset %who% confirm', parameters: [{name: who, description: Who, isRequired: true}],"
                + " responseType: TEXT}]")) {
            s.line("discord slash alice greet who=Steve");
            // alice has Discord's default avatar.
            assertNotNull(s.awaitDiscord("/greet by alice", "Hello Steve! https://cdn.discordapp.com/embed/avatars/"));
            assertNotNull(s.awaitPrinted("[console]", "join our Discord server"));
            assertNotNull(s.awaitDiscord("#general Synthesis: alice greeted Steve"));
            // A value keeps to its own argument of the command.
            s.line("discord slash alice reset who=Big Steve");
            assertNotNull(s.awaitDiscord("/reset by alice", "Only the last argument of this command may contain spaces"));
        }
    }

    /** A message and its edit, an [EDITED] line, reach the players with the format's placeholders after the name filled in. */
    @Test
    void editedMessage() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            Path messages = s.dataFolder.resolve("messages.yml");
            Files.writeString(messages, Files.readString(messages).replace("%displayname%&7: ", "%displayname%&7 (%user%, %role%): "));
            s.line("console ds reload");
            assertNotNull(s.awaitPrinted("[console]", "Configuration reloaded successfully!"));
            s.line("join Steve");
            s.line("discord say #chat-sync alice hello");
            assertNotNull(s.awaitPrinted("[Steve]", "(alice, Member): hello"));
            s.line("discord edit last hello again");
            assertNotNull(s.awaitPrinted("[Steve]", "[EDITED]", "(alice, Member): hello again"));
        }
    }

    /** Unicode emoji reach the players as shortcodes with their underscores. */
    @Test
    void emojiShortcodes() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("discord say #chat-sync alice \uD83D\uDE1B and \uD83D\uDE05 hi");
            assertNotNull(s.awaitPrinted("[Steve]", ":stuck_out_tongue: and :sweat_smile: hi"));
        }
    }

    /** A console-channel command runs for a member with an allowed role only; the server log reaches the channel. */
    @Test
    void consoleChannel() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder,
                "features {console: {enableCommandExecution: true, allowedRoles: ['#Moderator'], whitelistedCommands: [discord]}}")) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#console", "Steve", "logged in"));
            s.line("discord say #console alice discord");
            assertNotNull(s.awaitDiscord("#console", "Permission Denied"));
            s.line("discord say #console bob discord");
            assertNotNull(s.awaitDiscord("#console", "Command Executed"));
            assertNotNull(s.awaitPrinted("[console]", "join our Discord server"));
        }
    }
}
