package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Group sync, required linking and ban sync on Spigot, through the plugin jar. */
class SyncJobsTest {
    @TempDir
    Path folder;

    /**
     * On linking, the player's group gives the mapped role, and the member's role gives the mapped group; unlinked
     * while offline he loses that group, and a member banned from the guild is unlinked all the same.
     */
    @Test
    void groupSync() throws Exception {
        // Alex is op so that he may unlink another player. Steve holds vip through the group.vip
        // node.
        try (SpigotFixture s = SpigotFixture.start(folder, "module synchronization", "plugin Vault", "perm Steve group.vip", "op Alex",
                "features {synchronization: {groups: [{group: vip, role: '#Moderator', authority: MINECRAFT},"
                        + " {group: member, role: '#Member', authority: DISCORD}]}}")) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            // Waiting for the role makes sure the link is done before Steve chats.
            assertNotNull(s.awaitDiscord("role Moderator added to alice"));
            // The chat rank is the first group by name, so "member" shows once the role gave it.
            s.line("chat Steve hello");
            assertNotNull(s.awaitDiscord("#chat-sync", "[member]", "hello"));
            // Steve quits first, so the unlink below happens while he is offline.
            s.line("quit Steve");
            s.line("join Alex");
            s.line("cmd Alex /unlink Steve");
            assertNotNull(s.awaitPrinted("[Alex]", "Successfully disconnected Steve!"));
            s.line("join Steve");
            s.line("chat Steve bye");
            // Showing [vip] again proves the unlink took away the member group that the role had
            // given.
            assertNotNull(s.awaitDiscord("#chat-sync", "[vip]", "bye"));
            s.line("console ds link Alex " + s.discord.userId("bob"));
            // The link must be stored before the guild ban, or the ban would meet an unlinked
            // member.
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked", "Alex"));
            s.line("discord ban bob");
            assertNotNull(s.awaitDiscord("banned bob"));
            s.line("cmd Alex /unlink");
            assertNotNull(s.awaitPrinted("[Alex]", "Successfully disconnected!"));
            // A second /unlink is refused, which proves the first one removed the link.
            s.line("cmd Alex /unlink");
            assertNotNull(s.awaitPrinted("[Alex]", "Your account isn't connected!"));
        }
    }

    /** A synced permission is stored in the permissions table. */
    @Test
    void syncedPermissionIsStored() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module synchronization", "plugin Vault", "perm Steve test.node",
                "features {synchronization: {permissions: [{permission: test.node, role: '#Moderator', authority: MINECRAFT}]}}");
             Connection c = DriverManager.getConnection("jdbc:sqlite:" + s.dataFolder.resolve("database.db"));
             PreparedStatement q = c.prepareStatement("SELECT 1 FROM ds_players_permissions WHERE PlayerID = ? AND Permission = ?")) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitDiscord("role Moderator added to alice"));
            q.setString(1, s.server.getOfflinePlayer("Steve").getUniqueId().toString());
            q.setString(2, "test.node");
            boolean stored = false;
            // The row is polled every 100 ms up to WAIT, because the role message alone does not
            // show that the row is written.
            for (long end = System.currentTimeMillis() + SpigotFixture.WAIT; !stored && System.currentTimeMillis() < end; Thread.sleep(100)) {
                try (ResultSet r = q.executeQuery()) {
                    stored = r.next();
                }
            }
            assertTrue(stored);
        }
    }

    /**
     * An unlinked player is refused with a code; linked by it he joins, losing the required role kicks him, and
     * then he may be unlinked while offline.
     */
    @Test
    void requiredLinking() throws Exception {
        // Alex is op so that he may unlink Steve once Steve is kicked.
        try (SpigotFixture s = SpigotFixture.start(folder, "module linkRequired", "plugin Vault", "op Alex",
                "features {authorization: {requiredRoles: ['#Member']}}")) {
            s.line("join Steve");
            // The code is the token after "/connect" in the refusal text.
            Matcher code = Pattern.compile("/connect (\\S+)").matcher(s.awaitPrinted("[Steve]", "/connect"));
            assertTrue(code.find());
            assertNotNull(s.awaitPrinted("[Steve]", "login refused", "not linked"));
            s.line("discord slash alice connect code=" + code.group(1));
            assertNotNull(s.awaitDiscord("/connect by alice", "Done!"));
            s.line("join Steve");
            assertNotNull(s.awaitPrinted("Steve joined the game"));
            s.line("discord role remove alice Member");
            // Removing the role from a linked, online player kicks him.
            assertNotNull(s.awaitPrinted("[Steve]", "kicked: You do not have the Discord roles required"));
            s.line("join Alex");
            s.line("cmd Alex /unlink Steve");
            assertNotNull(s.awaitPrinted("[Alex]", "Successfully disconnected Steve!"));
        }
    }

    /** A Minecraft ban of a linked player bans him on Discord; a Discord ban puts the player on the ban list. */
    @Test
    void banSync() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module banSync",
                "features {banSync: {onDiscordBanCommands: ['ban %player% %reason%']}}")) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            s.line("console ds link Alex " + s.discord.userId("bob"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked", "Alex"));
            s.line("ban Steve griefing");
            // The ban is synced when the banned player is refused at login.
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("banned alice", "Banned from Minecraft: griefing"));
            s.line("discord ban bob spamming");
            // The reason reaches the command with the "Banned from Discord:" prefix.
            assertNotNull(s.awaitPrinted("[Alex]", "Banned from Discord: spamming"));
            s.line("join Alex");
            // The command put Alex on the ban list, so his next login is refused.
            assertNotNull(s.awaitPrinted("[Alex]", "login refused"));
        }
    }

    /** A Discord ban given without a reason still reaches the staff channel, with the default reason, and stays. */
    @Test
    void discordBanWithoutReasonNotifiesStaff() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module banSync", "features {banSync: {staffChannelId: '#ban-staff'}}")) {
            s.line("join Alex");
            s.line("console ds link Alex " + s.discord.userId("bob"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("discord ban bob");
            // A ban with no reason is reported with "Banned by server".
            assertNotNull(s.awaitDiscord("#ban-staff", "Discord Ban Synced", "Reason: Banned by server"));
            // With no ban commands Alex may still log in, and that does not lift the Discord ban.
            s.line("join Alex");
            s.line("chat Alex hello");
            assertNotNull(s.awaitDiscord("#chat-sync", "hello"));
            // Checks that no line so far shows bob unbanned.
            assertFalse(s.discord.printed().stream().anyMatch(l -> l.contains("unbanned bob")));
        }
    }

    /**
     * A Minecraft ban lifted by /pardon is lifted on Discord at the player's next login, after its Discord echo is
     * stored; a refused login in between does not sync the ban again.
     */
    @Test
    void minecraftUnbanReachesDiscord() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module banSync", "features {banSync: {staffChannelId: '#ban-staff'}}")) {
            s.line("join Steve");
            s.line("console ds link Steve " + s.discord.userId("alice"));
            assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
            s.line("ban Steve griefing");
            // The ban is synced at this refused login.
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#ban-staff", "Discord Ban Synced"));
            s.line("join Steve");
            s.line("console pardon Steve");
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("unbanned alice"));
            // Sent to the same channel after any second ban notice, so that one would be printed by now.
            assertNotNull(s.awaitDiscord("#ban-staff", "Minecraft Unban Synced"));
            assertEquals(1, s.discord.printed().stream().filter(l -> l.contains("Minecraft Ban Synced")).count());
        }
    }
}
