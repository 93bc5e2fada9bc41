package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a command run by Discord's /execute prints comes back to the administrator. */
class ExecuteSlashTest {
    @TempDir
    Path folder;

    @Test
    void executeOutputComesBack() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            assertNotNull(s.awaitDiscord("#server-status", "online"));
            s.line("discord slash owner execute cmd=whereis args=Steve");
            assertNotNull(s.awaitDiscord("followup (ephemeral)", "Unknown command"));
        }
    }
}
