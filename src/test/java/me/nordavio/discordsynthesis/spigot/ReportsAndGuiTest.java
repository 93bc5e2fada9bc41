package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reports and the Spigot GUIs, the admin panel among them, through the plugin jar. */
class ReportsAndGuiTest {
    /** Steve reports, Alex handles reports. */
    private static final String[] REPORTING = {"module reporting", "module bugReport", "plugin Vault",
            "perm Steve discordsynthesis.report", "perm Steve discordsynthesis.reportbug",
            "perm Alex discordsynthesis.reports.manage", "perm Alex discordsynthesis.seereports"};

    /**
     * Each test gets a new folder, so report ids start again at 1 and the database starts empty.
     */
    @TempDir
    Path folder;

    /** /report puts an embed in #reports and a row in the database; /reportbug and its alias /rb. */
    @Test
    void reportAndReportBug() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, REPORTING)) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("cmd Steve /report Alex flying hacks");
            assertNotNull(s.awaitDiscord("#reports", "Report #1", "Alex", "flying hacks"));
            // A new report is stored as OPEN, with reporter, reported player and reason as typed.
            assertEquals("Steve Alex flying hacks OPEN", report(s, 1));
            s.line("cmd Steve /reportbug chests vanish");
            // /rb is the alias of /reportbug; both must post a bug report, and neither wait
            // depends on the order.
            s.line("cmd Steve /rb doors stick");
            assertNotNull(s.awaitDiscord("#reports", "Bug Report", "Steve", "chests vanish"));
            assertNotNull(s.awaitDiscord("#reports", "Bug Report", "Steve", "doors stick"));
        }
    }

    /** /reports claim, resolve and reject, with the notices in game and the edited embeds. */
    @Test
    void claimResolveAndRejectByCommand() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, REPORTING)) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("join Bob");
            s.line("cmd Steve /report Bob spamming chat");
            s.line("cmd Steve /report Bob griefing base");
            // Both embed ids must be stored before any moderator action, or the plugin posts new
            // embeds instead of editing these.
            awaitPosted(s, 1);
            awaitPosted(s, 2);
            s.line("cmd Alex /reports claim 1");
            // Claiming tells the reporter in game, not the moderator.
            assertNotNull(s.awaitPrinted("[Steve]", "#1", "handled by Alex"));
            assertNotNull(s.awaitDiscord("edited in #reports", "Report #1", "Claimed by: Alex"));
            s.line("cmd Alex /reports resolve 1 warned him");
            s.line("cmd Alex /reports reject 2 no proof");
            assertNotNull(s.awaitPrinted("[Steve]", "#1", "resolved by Alex"));
            assertNotNull(s.awaitPrinted("[Steve]", "#2", "rejected by Alex"));
            assertNotNull(s.awaitDiscord("edited in #reports", "Report #1", "Resolution: warned him"));
            assertNotNull(s.awaitDiscord("edited in #reports", "Report #2", "no proof"));
            assertEquals("Steve Bob spamming chat RESOLVED", report(s, 1));
            assertEquals("Steve Bob griefing base REJECTED", report(s, 2));
        }
    }

    /** /reports gui lists the report; its details claim it, and the resolution is typed in chat. */
    @Test
    void reportsGui() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, REPORTING)) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("join Bob");
            s.line("cmd Steve /report Bob spamming chat");
            awaitPosted(s, 1);
            s.line("cmd Alex /reports gui");
            // Printed GUI contents read "slot=MATERIAL 'name'"; slot 0 holds report #1.
            assertNotNull(s.awaitPrinted("[Alex] opened 'Reports", "0=RED_WOOL '#1 Bob'", "spamming chat"));
            // Slot 0 opens the details, where slot 20 claims the report.
            click(s, "Alex", 0, "[Alex] opened", "20=GOLD_INGOT");
            // After the claim, slot 21 offers the resolution.
            click(s, "Alex", 20, "[Alex] opened", "21=EMERALD");
            assertNotNull(s.awaitPrinted("[Steve]", "#1", "handled by Alex"));
            // Slot 21 asks for the resolution in chat; Alex's next chat line is taken as that
            // text.
            click(s, "Alex", 21, "[Alex]", "resolution of this report");
            s.line("chat Alex warned him");
            assertNotNull(s.awaitDiscord("edited in #reports", "Report #1", "Resolution: warned him"));
            assertEquals("Steve Bob spamming chat RESOLVED", report(s, 1));
        }
    }

    /** /ds opens the admin panel; its buttons open each sub-GUI, and the module GUI switches a module on. */
    @Test
    void adminPanel() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "perm Steve discordsynthesis.settings",
                "perm Steve discordsynthesis.gui.adminpanel", "perm Steve discordsynthesis.gui.playermanagement",
                "perm Steve discordsynthesis.gui.statsdashboard")) {
            s.line("join Steve");
            s.line("cmd Steve /ds");
            assertNotNull(s.awaitPrinted("[Steve] opened", "Admin Control Panel", "15=COMMAND_BLOCK"));
            // Slots 11, 13 and 15 open the sub-GUIs; 49 (40 in Configuration) leads back to the
            // panel.
            click(s, "Steve", 11, "[Steve] opened", "Statistics Dashboard", "10=RED_WOOL 'Steve'");
            click(s, "Steve", 49, "[Steve] opened", "Admin Control Panel");
            click(s, "Steve", 13, "[Steve] opened", "All Players", "10=SKELETON_SKULL 'Steve'");
            click(s, "Steve", 49, "[Steve] opened", "Admin Control Panel");
            click(s, "Steve", 15, "[Steve] opened", "Configuration", "Bot Settings");
            click(s, "Steve", 40, "[Steve] opened", "Admin Control Panel");
            // The Reporting button's slot is read from the printed GUI instead of being fixed;
            // RED_CONCRETE marks it switched off.
            Matcher reporting = Pattern.compile("(\\d+)=RED_CONCRETE 'Reporting'")
                    .matcher(click(s, "Steve", 12, "[Steve] opened", "Module Control"));
            assertTrue(reporting.find());
            click(s, "Steve", Integer.parseInt(reporting.group(1)), "[Steve] opened", "11=LIME_CONCRETE 'Enable Module'");
            click(s, "Steve", 11, "[Steve]", "Reporting", "has been enabled");
            // Enabling a module from the GUI must persist it to config.yml.
            assertTrue(Files.readString(s.dataFolder.resolve("config.yml")).contains("reporting: true"));
        }
    }

    /** Clicks a slot of the open GUI and returns the first line printed after it that holds every fragment. */
    private static String click(SpigotFixture s, String player, int slot, String... fragments) throws InterruptedException {
        // Earlier lines such as "opened ... Admin Control Panel" repeat across clicks; without
        // clearing they would match at once, before this click took effect.
        s.server.clearPrinted();
        s.line("click " + player + " " + slot);
        String shown = s.awaitPrinted(fragments);
        assertNotNull(shown, "after clicking slot " + slot);
        return shown;
    }

    /** "reporter reported reason status" of a stored report, or null. */
    private static String report(SpigotFixture s, long id) throws Exception {
        // In SQLite, || with a NULL column yields NULL, so a missing field turns the whole result
        // into null.
        return query(s, "SELECT Reporter || ' ' || Reported || ' ' || Reason || ' ' || Status FROM ds_reports WHERE ID = ?", id);
    }

    /**
     * Waits until the report's embed id is stored, as a moderator's later action finds it: acted on
     * sooner, the plugin posts a second embed instead of editing the first.
     */
    private static void awaitPosted(SpigotFixture s, long id) throws Exception {
        // Polls every 100 ms until SpigotFixture.WAIT (30 s) has passed.
        for (long end = System.currentTimeMillis() + SpigotFixture.WAIT; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try {
                if (query(s, "SELECT DiscordMessageId FROM ds_reports WHERE ID = ?", id) != null) {
                    return;
                }
            } catch (SQLException busy) {
                // the plugin is writing; ask again
            }
        }
        // Throws instead of returning, so the failure points at the missing embed and not at a
        // later edit.
        throw new AssertionError("report #" + id + " never reached Discord");
    }

    private static String query(SpigotFixture s, String sql, long id) throws Exception {
        // A new connection on every call; while the plugin holds the database, the SQLException
        // reaches awaitPosted, which asks again.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + s.dataFolder.resolve("database.db"));
             PreparedStatement q = c.prepareStatement(sql)) {
            q.setLong(1, id);
            try (ResultSet r = q.executeQuery()) {
                // null both when no row has that id and when the selected value is NULL.
                return r.next() ? r.getString(1) : null;
            }
        }
    }
}
