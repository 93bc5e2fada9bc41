package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /verify and advancements, through the plugin jar as the stand-in server loads it. */
class VerifyAndAdvancementTest {
    @TempDir
    Path folder;

    /** /verify tells a linked player (online or not) from an unlinked one, and refuses a bad name. */
    @Test
    void verify() throws Exception {
        // Vault lets the perm line give Alex the verify permission.
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "perm Alex discordsynthesis.verify")) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("cmd Alex /verify Steve");
            assertNotNull(s.awaitPrinted("[Alex]", "Their account is connected!"));
            // Bob is a valid name that never joined or linked.
            s.line("cmd Alex /verify Bob");
            assertNotNull(s.awaitPrinted("[Alex]", "Their account isn't connected!"));
            // The dash and the exclamation mark make the name fail the format check.
            s.line("cmd Alex /verify no-such-name!");
            assertNotNull(s.awaitPrinted("[Alex]", "Invalid username format!"));
            // Offline, Steve is found by his stored name.
            s.line("quit Steve");
            s.line("console verify Steve");
            assertNotNull(s.awaitPrinted("[console]", "Their account is connected!"));
        }
    }

    /** An advancement reaches its channel in the advancement format. */
    @Test
    void advancement() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module advancements")) {
            s.line("join Steve");
            s.line("advancement Steve story/mine_stone");
            // The advancement key is posted as it stands, not as a display title.
            assertNotNull(s.awaitDiscord("#joins-deaths", ":trophy: **Steve** has made the advancement **story/mine_stone**"));
        }
    }
}
