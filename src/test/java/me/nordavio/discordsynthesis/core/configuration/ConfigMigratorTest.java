/*
 * Writes config files into a temporary folder, runs ConfigMigrator or MultiConfigLoader on them
 * and checks the values read back. needsMigration reports whether the legacy layout is present,
 * and migrate splits it into config, channels, features and messages files and keeps the old file
 * as config-legacy.yml; loadAll then reads the split files. Map-style embed fields become ordered
 * lists both during loadAll and when YamlFieldMigrator.migrateEmbedFields is called directly.
 */
package me.nordavio.discordsynthesis.core.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The legacy single config.yml becomes the four files, and old map-style embed fields become lists. */
class ConfigMigratorTest {
    private static final Logger LOG = Logger.getLogger("test");

    /**
     * JUnit gives each test a new empty folder, so no test sees another test's files.
     */
    @TempDir
    File dir;

    @Test
    void legacyConfigBecomesFourFiles() throws Exception {
        // Upper-case dashed keys are the legacy shape; CHAT-SYNC is false and REWARDS is true, so
        // both flag values must be carried over as written.
        Files.writeString(new File(dir, "config.yml").toPath(), """
                BOT-TOKEN: 'legacy-token'
                SERVER-NAME: 'survival'
                ENABLED-MODULES:
                  CHAT-SYNC: false
                  REWARDS: true
                CHANNELS:
                  CHAT-SYNC: '111'
                  COMMAND-LOG: '222'
                """);
        ConfigMigrator migrator = new ConfigMigrator(dir, LOG);
        assertTrue(migrator.needsMigration());
        migrator.migrate();

        assertFalse(migrator.needsMigration());
        assertTrue(new File(dir, "config-legacy.yml").exists());
        MultiConfigLoader loader = new MultiConfigLoader(dir, LOG);
        loader.loadAll();
        assertEquals("legacy-token", loader.getConfig().getBotToken());
        assertEquals("survival", loader.getConfig().getServerName());
        assertFalse(loader.getConfig().getModules().isChatSync());
        assertTrue(loader.getConfig().getModules().isRewards());
        assertEquals("111", loader.getChannels().getChannels().chatSync());
        assertEquals("222", loader.getChannels().getChannels().commandLog());
        // The legacy file had no messages section, yet messages.yml is still written.
        assertTrue(new File(dir, "messages.yml").exists());
    }

    /** The old feature sections and custom commands reach features.yml and config.yml. */
    @Test
    void legacyFeatureSettingsAndCustomCommandsMigrate() throws Exception {
        // Flow-style maps and lists on one line must migrate the same way as block YAML.
        Files.writeString(new File(dir, "config.yml").toPath(), """
                COMMAND-LOG-BLACKLIST: [secretcmd]
                AUTHORIZATION-SETTINGS: {DENY-JOIN-IF-ALREADY-ON: false, APPLY-EFFECTS: true, POTION-EFFECTS: [SLOWNESS]}
                SYNCHRONIZATION-SETTINGS:
                  GROUPS: [{GROUP: vip, ROLE: '333', AUTHORITY: DISCORD}]
                CUSTOM-COMMANDS:
                  - {NAME: hello, DESCRIPTION: Greets, COMMAND: 'say hi', PARAMETERS: [], RESPONSE-TYPE: TEXT, MESSAGE-TYPE: TEXT}
                """);
        new ConfigMigrator(dir, LOG).migrate();

        MultiConfigLoader loader = new MultiConfigLoader(dir, LOG);
        loader.loadAll();
        FeaturesConfig features = loader.getFeatures();
        assertEquals(Set.of("secretcmd"), features.getEvents().getCommandLogBlacklist());
        assertFalse(features.getAuthorization().isDenyJoinIfAlreadyOn());
        assertEquals(Set.of("SLOWNESS"), features.getAuthorization().getPotionEffects());
        // Only one group is configured, so the first one from the iterator is that group.
        var group = features.getSynchronization().getGroups().iterator().next();
        assertEquals("vip", group.getGroup());
        assertEquals(SharedConfigTypes.AuthorityType.DISCORD, group.getAuthority());
        var command = loader.getConfig().getCustomCommands().get(0);
        assertEquals("hello", command.getName());
        assertEquals("say hi", command.getCommand());
    }

    @Test
    void mapStyleEmbedFieldsBecomeAList() throws Exception {
        // The chatSync fields are a block map, and the reports fields are a flow map whose values
        // and one key hold commas and whose last value holds a doubled single quote, so splitting
        // the line on commas or quotes would cut them apart.
        Files.writeString(new File(dir, "features.yml").toPath(), """
                chatSync:
                  embed:
                    title: 'Chat'
                    fields:
                      Server: 'lobby'
                      Rank: 'admin'
                      Play-time: '5h'
                reports:
                  embed:
                    fields: {Reason: 'Spam, caps and ads', "Where, when": 'lobby', Note: 'Don''t, please'}
                """);
        MultiConfigLoader loader = new MultiConfigLoader(dir, LOG);
        loader.loadAll();
        var fields = loader.getFeatures().getChatSync().getEmbed().fields();
        // File order is kept: Server, Rank and Play-time become indexes 0, 1 and 2.
        assertEquals(3, fields.size());
        assertEquals("Server", fields.get(0).getName());
        assertEquals("admin", fields.get(1).getValue());
        assertEquals("Play-time", fields.get(2).getName());
        var reportFields = loader.getFeatures().getReports().getEmbed().fields();
        assertEquals("Spam, caps and ads", reportFields.get(0).getValue());
        assertEquals("Where, when", reportFields.get(1).getName());
        // Inside single quotes YAML reads two quotes as one, so 'Don''t, please' becomes Don't,
        // please.
        assertEquals("Don't, please", reportFields.get(2).getValue());

        // An empty map spread over two lines stays whole while another block migrates.
        File other = new File(dir, "other.yml");
        // Block a holds an empty flow map opened on one line and closed on the next; block b holds
        // one field to convert.
        Files.writeString(other.toPath(), "a:\n  fields: {\n    }\nb:\n  fields: {Server: lobby}\n");
        // True means the file was changed, which here only b's field can cause.
        assertTrue(new YamlFieldMigrator(LOG).migrateEmbedFields(other));
        assertTrue(Files.readString(other.toPath()).startsWith("a:\n  fields: {\n    }\nb:\n"));
    }
}
