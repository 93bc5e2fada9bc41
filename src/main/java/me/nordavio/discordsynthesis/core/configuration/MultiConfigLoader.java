/*
 * Loads four YAML files from one directory into typed ConfigLib objects and keeps them as shared
 * mutable fields. loadAll migrates features.yml first and then reads each file through
 * YamlConfigurations.update. saveAll writes the current objects back under the same file names.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.YamlConfigurations;
import lombok.Getter;
import lombok.Setter;

import java.io.File;
import java.util.logging.Logger;

/**
 * Handles loading of multiple configuration files
 */
public class MultiConfigLoader {

    private final File configDir;
    private final Logger logger;

    @Getter
    @Setter
    private ConfigRoot config;
    @Getter
    @Setter
    private ChannelsConfig channels;
    @Getter
    @Setter
    private FeaturesConfig features;
    @Getter
    @Setter
    private MessagesConfig messages;

    public MultiConfigLoader(File configDir, Logger logger) {
        this.configDir = configDir;
        this.logger = logger;
    }

    /**
     * Loads all configuration files
     */
    public void loadAll() {
        logger.info("Loading configuration files...");

        // The migration runs before features.yml is loaded so that FeaturesConfig reads the
        // migrated content. A missing file is skipped.
        File featuresFile = new File(configDir, "features.yml");
        if (featuresFile.exists()) {
            new YamlFieldMigrator(logger).migrateEmbedFields(featuresFile);
        }

        this.config = loadConfig("config.yml", ConfigRoot.class);
        this.channels = loadConfig("channels.yml", ChannelsConfig.class);
        this.features = loadConfig("features.yml", FeaturesConfig.class);
        this.messages = loadConfig("messages.yml", MessagesConfig.class);

        logger.info("Loaded 4 configuration files successfully!");
    }

    /**
     * Reloads all configuration files
     */
    public void reloadAll() {
        // Each field gets a new object, so references taken earlier from the getters keep the old
        // values.
        loadAll();
        logger.info("Reloaded all configurations!");
    }

    /**
     * Saves all configuration files
     */
    public void saveAll() {
        saveConfig("config.yml", config);
        saveConfig("channels.yml", channels);
        saveConfig("features.yml", features);
        saveConfig("messages.yml", messages);
        logger.info("Saved all configurations!");
    }

    /**
     * Loads a specific config file
     */
    private <T> T loadConfig(String filename, Class<T> configClass) {
        File file = new File(configDir, filename);
        // update reads the file, or uses the class defaults when the file is missing, and writes
        // the result back.
        return YamlConfigurations.update(file.toPath(), configClass);
    }

    /**
     * Saves a specific config file
     */
    private <T> void saveConfig(String filename, T config) {
        File file = new File(configDir, filename);
        // The cast is needed because getClass returns Class<? extends T>. A null field, as before
        // loadAll, fails here.
        YamlConfigurations.save(file.toPath(), (Class<T>) config.getClass(), config);
    }

    /**
     * Getter for backwards compatibility with old code
     */
    @Deprecated
    public ConfigRoot getCoreConfig() {
        return config;
    }

    @Deprecated
    public ChannelsConfig getChannelsConfig() {
        return channels;
    }

    @Deprecated
    public MessagesConfig getMessagesConfig() {
        return messages;
    }
}
