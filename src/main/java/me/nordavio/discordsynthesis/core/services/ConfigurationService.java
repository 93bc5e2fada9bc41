/*
 * Loads the plugin's split configuration through MultiConfigLoader and serves the sections to the
 * rest of the plugin. initialize first runs ConfigMigrator when it detects old files, then loads.
 * reload loads again without migrating, and shutdown only clears the initialized flag. Until a
 * load has run, the section getters throw IllegalStateException and the setters do nothing.
 * Messages exist in two places: the loader's copy, returned by getMessages, and a field cached at
 * load or by setMessagesConfig, which getMessagesConfig and saveMessagesConfig use.
 */
package me.nordavio.discordsynthesis.core.services;

import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

import java.io.File;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.ConfigMigrator;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.configuration.MessagesConfig;
import me.nordavio.discordsynthesis.core.configuration.MultiConfigLoader;
import me.nordavio.discordsynthesis.core.exceptions.ConfigurationException;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;

public class ConfigurationService implements Lifecycle {
    private final IDiscordSynthesis plugin;
    private MultiConfigLoader configLoader;
    private MessagesConfig messagesConfig;
    /**
     * Set only by a successful initialize and cleared by shutdown. reload does not change it, and
     * the getters check configLoader, not this flag.
     */
    private boolean initialized = false;

    public ConfigurationService(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        // A second call only logs a warning; it does not reload, so use reload to pick up changed
        // files.
        if (initialized) {
            plugin.getLogger().warning("ConfigurationService already initialized");
            return;
        }

        try {
            // Migration runs before loading so the loader reads the converted files, not the old
            // layout.
            var migrator = new ConfigMigrator(plugin.getPluginDataFolder(), plugin.getLogger());
            if (migrator.needsMigration()) {
                plugin.getLogger().info("Old configuration detected. Performing migration...");
                migrator.migrate();
            }

            loadConfigs();

            initialized = true;
            plugin.getLogger().info("Split configuration loaded successfully (4 files)");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load configuration: " + e.getMessage());
            throw new RuntimeException(new ConfigurationException("Configuration load failed", e));
        }
    }

    @Override
    public void shutdown() {
        // configLoader and messagesConfig are kept, so getters still return the last loaded values
        // after shutdown.
        initialized = false;
    }

    @Override
    public void reload() {
        plugin.getLogger().info("Reloading configuration...");
        // Runs without migration or an initialized check. Called before initialize, it creates the
        // loader too, and its exceptions reach the caller unwrapped.
        loadConfigs();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    private void loadConfigs() {
        loadSplitConfigs();
    }

    private void loadSplitConfigs() {
        // Builds a new loader on each load and replaces the previous one, along with everything it
        // held.
        configLoader = new MultiConfigLoader(plugin.getPluginDataFolder(), plugin.getLogger());
        configLoader.loadAll();
        // Refreshes the cached messages from the new loader, so getMessagesConfig and getMessages
        // agree after a load.
        this.messagesConfig = configLoader.getMessagesConfig();
    }

    private void loadLegacyConfig() {
    }

    private void loadMessagesConfig() {
        // Uses configlib to read messages.yml and write it back with the messages header and
        // upper-kebab-case key names. Null values are neither read nor written.
        messagesConfig = YamlConfigurations.update(
                new File(plugin.getPluginDataFolder(), "messages.yml").toPath(),
                MessagesConfig.class,
                builder -> builder
                        .header(getMessagesConfigHeader())
                        .setNameFormatter(NameFormatters.UPPER_KEBAB_CASE)
                        .inputNulls(false)
                        .outputNulls(false));
    }

    public void savePluginConfig() {
        // Does nothing when no load has run yet.
        if (configLoader != null) {
            configLoader.saveAll();
        }
    }

    public ConfigRoot getConfig() {
        // The same guard in every section getter turns use before loading into an
        // IllegalStateException instead of a null dereference.
        if (configLoader == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return configLoader.getConfig();
    }

    @Deprecated
    public ConfigRoot getCoreConfig() {
        return getConfig();
    }

    public ChannelsConfig getChannels() {
        if (configLoader == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return configLoader.getChannels();
    }

    @Deprecated
    public ChannelsConfig getChannelsConfig() {
        return getChannels();
    }

    public FeaturesConfig getFeatures() {
        if (configLoader == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return configLoader.getFeatures();
    }

    public MessagesConfig getMessages() {
        if (configLoader == null) {
            throw new IllegalStateException("Configuration not loaded");
        }
        return configLoader.getMessages();
    }

    /**
     * These deprecated shortcuts go through getConfig or getFeatures, so they throw the same
     * IllegalStateException before loading.
     */
    @Deprecated
    public ConfigRoot.Modules getModulesConfig() {
        return getConfig().getModules();
    }

    @Deprecated
    public FeaturesConfig.ChatSync getChatSyncConfig() {
        return getFeatures().getChatSync();
    }

    @Deprecated
    public FeaturesConfig.Rewards getRewardsConfig() {
        return getFeatures().getRewards();
    }

    @Deprecated
    public FeaturesConfig.Reports getReportsConfig() {
        return getFeatures().getReports();
    }

    @Deprecated
    public FeaturesConfig.Authorization getAuthorizationConfig() {
        return getFeatures().getAuthorization();
    }

    @Deprecated
    public FeaturesConfig.Synchronization getSynchronizationConfig() {
        return getFeatures().getSynchronization();
    }

    @Deprecated
    public FeaturesConfig.Stats getStatsConfig() {
        return getFeatures().getStats();
    }

    @Deprecated
    public FeaturesConfig.Events getEventsConfig() {
        return getFeatures().getEvents();
    }

    @Deprecated
    public FeaturesConfig.Voice getVoiceConfig() {
        return getFeatures().getVoice();
    }

    public void saveMessagesConfig() {
        // Writes the cached messagesConfig, not the loader's copy, to messages.yml with identity
        // key names and the messages header.
        YamlConfigurations.save(
                new File(plugin.getPluginDataFolder(), "messages.yml").toPath(),
                MessagesConfig.class,
                messagesConfig,
                builder -> builder
                        .header(getMessagesConfigHeader())
                        .setNameFormatter(NameFormatters.IDENTITY)
                        .inputNulls(false)
                        .outputNulls(false));
    }

    public MessagesConfig getMessagesConfig() {
        // Null until a load or setMessagesConfig sets it, so this check fails only in that window.
        if (messagesConfig == null) {
            throw new IllegalStateException("Messages configuration not loaded. Call initialize() first.");
        }

        return messagesConfig;
    }

    public void setConfigRoot(ConfigRoot root) {
        // Ignored before loading, so the given section is lost unless a load has already run.
        if (configLoader != null) {
            configLoader.setConfig(root);
        }
    }

    public void setChannelsConfig(ChannelsConfig config) {
        if (configLoader != null) {
            configLoader.setChannels(config);
        }
    }

    public void setFeaturesConfig(FeaturesConfig config) {
        if (configLoader != null) {
            configLoader.setFeatures(config);
        }
    }

    /**
     * Updates the loader, when present, and the cached messagesConfig used by getMessagesConfig
     * and saveMessagesConfig.
     */
    public void setMessagesConfig(MessagesConfig messagesConfig) {
        if (configLoader != null) {
            configLoader.setMessages(messagesConfig);
        }
        // Unlike the other setters, this one always updates the cache, even when no loader exists
        // yet.
        this.messagesConfig = messagesConfig;
    }

    private String getPluginConfigHeader() {
        return "# +----------------------------------------------------+ #\n" + "# <                 Discord Synthesis                  > #\n" + "# <               Full integration with                > #\n" + "# <                your Discord Server!                > #\n" + "# <        Remember to remove the [] from IDs          > #\n" + "# +----------------------------------------------------+ #";
    }

    /**
     * The header written at the top of messages.yml by both loadMessagesConfig and
     * saveMessagesConfig.
     */
    private String getMessagesConfigHeader() {
        return "# +----------------------------------------------------+ #\n" + "# <                 Discord Synthesis                  > #\n" + "# <               Full integration with                > #\n" + "# <                your Discord Server!                > #\n" + "# +----------------------------------------------------+ #";
    }
}
