/*
 * Converts a single legacy config.yml, plus an optional old messages.yml, into the set of files
 * handled by MultiConfigLoader. needsMigration detects the legacy layout. migrate then calls
 * migrateLegacyConfig, which backs up the old files into a timestamped directory, reads them with
 * ConfigLib, and renames them to the -legacy names. After that it loads the new files, copies the
 * values across in memory and saves everything through the loader. Exceptions from the whole
 * process come back unchanged through rethrow and are logged by migrate rather than passed to its
 * caller.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.NameFormatters;
import de.exlll.configlib.YamlConfigurationProperties;
import de.exlll.configlib.YamlConfigurations;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ConfigMigrator {

    /**
     * Directory against which every file name in this class is resolved: the legacy files, the
     * backup directory and the loader's files.
     */
    private final File configDir;
    private final Logger logger;

    public ConfigMigrator(File configDir, Logger logger) {
        this.configDir = configDir;
        this.logger = logger;
    }

    /**
     * Returns true only when config.yml exists and features.yml does not. A directory with neither
     * file returns false, and so does one with both.
     */
    public boolean needsMigration() {
        File configFile = new File(configDir, "config.yml");
        File featuresFile = new File(configDir, "features.yml");

        return configFile.exists() && !featuresFile.exists();
    }

    /**
     * Logs banners around the work. Any Exception thrown during migration is logged at severe
     * level and not propagated, so the caller carries on in either case.
     */
    public void migrate() {
        logger.info("========================================");
        logger.info("CONFIGURATION MIGRATION DETECTED");
        logger.info("========================================");

        try {
            // Checks again for config.yml, so calling migrate without a legacy file skips the
            // migration step entirely.
            if (new File(configDir, "config.yml").exists()) {
                logger.info("Detected legacy single-file config.yml");
                logger.info("Migrating to new 4-file structure...");
                migrateLegacyConfig();
            }

            logger.info("Migration completed successfully!");
            logger.info("Old configuration backed up to 'config-backup-<timestamp>/' directory");
            logger.info("You can safely delete the backup once you verify everything works.");

        } catch (Exception e) {
            logger.severe("Error during migration: " + e.getMessage());
            e.printStackTrace();
            logger.severe("Please restore from backup and report this issue.");
        }

        logger.info("========================================");
    }


    /**
     * The steps run in a fixed order: back up, read and rename the legacy files, load the new
     * files, transfer values, then save. The backup comes first, so the original files are already
     * copied if any later step throws.
     */
    private void migrateLegacyConfig() {
        File configFile = new File(configDir, "config.yml");
        File messagesFile = new File(configDir, "messages.yml");

        // Uses current milliseconds so that repeated migrations get separate backup directories.
        // The boolean result of mkdirs is not checked.
        String timestamp = String.valueOf(System.currentTimeMillis());
        File backupDir = new File(configDir, "config-backup-" + timestamp);
        backupDir.mkdirs();

        try {
            // Files.copy with no options throws FileAlreadyExistsException if the target file
            // already exists.
            Files.copy(configFile.toPath(), new File(backupDir, "config.yml").toPath());
            logger.info("Backed up legacy config.yml to " + backupDir.getName());

            if (messagesFile.exists()) {
                Files.copy(messagesFile.toPath(), new File(backupDir, "messages.yml").toPath());
                logger.info("Backed up old messages.yml to " + backupDir.getName());
            }

            // ConfigLib's update reads the file into a PluginConfig and writes it back. The
            // UPPER_KEBAB_CASE formatter maps a field such as botToken to the key BOT-TOKEN. With
            // inputNulls false, nulls in the file leave field defaults in place; with outputNulls
            // false, null fields are not written.
            PluginConfig legacyConfig = YamlConfigurations.update(
                    configFile.toPath(),
                    PluginConfig.class,
                    builder -> builder
                            .setNameFormatter(NameFormatters.UPPER_KEBAB_CASE)
                            .inputNulls(false)
                            .outputNulls(false)
            );

            // Renames the legacy file, which frees the config.yml path for the new layout. Without
            // a replace option, the move throws if config-legacy.yml already exists.
            Files.move(configFile.toPath(), new File(configDir, "config-legacy.yml").toPath());

            // Stays null when there is no old messages.yml, and in that case the message transfer
            // below is skipped.
            MessagesConfig legacyMessages = null;
            if (messagesFile.exists()) {
                legacyMessages = YamlConfigurations.update(
                        messagesFile.toPath(),
                        MessagesConfig.class,
                        builder -> builder
                                .setNameFormatter(NameFormatters.UPPER_KEBAB_CASE)
                                .inputNulls(false)
                                .outputNulls(false)
                );
                Files.move(messagesFile.toPath(), new File(configDir, "messages-legacy.yml").toPath());
                logger.info("Loaded and backed up old messages.yml");
            }

            // The transfer methods edit the objects returned by these getters, and saveAll is
            // called afterwards. Changes therefore reach disk only through those same instances.
            MultiConfigLoader loader = new MultiConfigLoader(configDir, logger);
            loader.loadAll();

            ConfigRoot root = loader.getConfig();
            ChannelsConfig channels = loader.getChannels();
            FeaturesConfig features = loader.getFeatures();
            MessagesConfig messages = loader.getMessages();

            // Read before the transfer so the summary log can tell whether a real token was
            // carried over.
            String botToken = legacyConfig.getBotToken();

            transferLegacySettings(legacyConfig, root, channels, features);

            if (legacyMessages != null) {
                logger.info("Migrating messages from old format to new format...");
                transferMessagesConfig(legacyMessages, messages);
                logger.info("\u2713 Messages migrated successfully!");
            }

            loader.saveAll();

            logger.info("Successfully migrated settings from legacy config.yml!");
            // Reports DEFAULT when the token equals either of the two placeholder strings, and
            // TRANSFERRED otherwise.
            logger.info("\u2713 Bot token: " + (botToken.equals("[TOKEN]") || botToken.equals("YOUR_BOT_TOKEN_HERE") ? "DEFAULT (not set)" : "TRANSFERRED"));
            logger.info("\u2713 Module settings: TRANSFERRED");
            logger.info("\u2713 Channel IDs: TRANSFERRED");
            logger.info("\u2713 Feature settings: TRANSFERRED");
            logger.info("");
            logger.info("IMPORTANT: Please review the new configuration files:");
            logger.info("  - config.yml (bot token, database settings)");
            logger.info("  - channels.yml (Discord channel IDs)");
            logger.info("  - features.yml (all feature settings)");
            logger.info("  - messages.yml (localization messages)");
            logger.info("");
            logger.info("Your old config is available at: config-legacy.yml for reference");

        } catch (Throwable thrown) {
            // Throws the original Throwable unchanged. Checked exceptions reach migrate's catch
            // without a throws clause here.
            throw rethrow(thrown);
        }
    }


    /**
     * Copies every old setting that has a counterpart onto the new objects; nothing is saved here,
     * saveAll in the caller writes them out. The command log webhook URL, the report commands and
     * the item placeholder settings have none, so they stay in config-legacy.yml.
     */
    private void transferLegacySettings(PluginConfig legacy, ConfigRoot root, ChannelsConfig channels, FeaturesConfig features) {
        root.setBotToken(legacy.getBotToken());
        root.setPrefix(legacy.getPrefix());
        root.setChangeBotStatus(legacy.getChangeStatus());
        root.setActivityStatus(legacy.getActivityStatus());
        root.setBotStatus(legacy.getBotStatus());
        root.setStatusTypeId(legacy.getStatusTypeId());

        // Module flags are passed by position, so this argument order must match the
        // ConfigRoot.Modules constructor. Reordering either side would shift values between
        // modules without a compile error wherever the types match.
        PluginConfig.Module enabledModules = legacy.getEnabledModules();
        root.setEnabledModules(new ConfigRoot.Modules(
                enabledModules.chatSync(),
                enabledModules.commandLog(),
                enabledModules.serverStatus(),
                enabledModules.console(),
                enabledModules.playerLeaveAndJoin(),
                enabledModules.deathLog(),
                enabledModules.synchronization(),
                enabledModules.stats(),
                enabledModules.voiceProximity(),
                enabledModules.reporting(),
                enabledModules.broadcasting(),
                enabledModules.bugReport(),
                enabledModules.linkRequired(),
                enabledModules.serverSwitch(),
                enabledModules.authorization(),
                enabledModules.discordCommand(),
                enabledModules.rewards(),
                enabledModules.advancements()
        ));

        // The database block is rebuilt only when the legacy MySQL section is present; otherwise
        // root keeps the value the loader produced.
        PluginConfig.MySQLSettings mySQLSettings = legacy.getMySQLSettings();
        if (mySQLSettings != null) {
            ConfigRoot.DatabaseSettings dbSettings = new ConfigRoot.DatabaseSettings();
            // enabled true gives type MYSQL, and false gives SQLITE.
            dbSettings.setType(mySQLSettings.enabled() ? "MYSQL" : "SQLITE");
            dbSettings.setHost(mySQLSettings.ip());
            // The port is stored as text in the old format and parsed here, so '3306' becomes
            // 3306. A non-numeric port throws NumberFormatException, which aborts the migration
            // after the backup and renames have already happened.
            dbSettings.setPort(Integer.parseInt(mySQLSettings.port()));
            dbSettings.setDatabase(mySQLSettings.dbName());
            dbSettings.setUsername(mySQLSettings.username());
            dbSettings.setPassword(mySQLSettings.password());
            root.setMySQLSettings(dbSettings);
        }

        root.setProxyMode(legacy.isProxyMode());
        root.setServerName(legacy.getServerName());
        root.setBlacklistedServers(legacy.getBlacklistedServers());
        root.setServerNicknames(legacy.getServerNicknames());
        root.setEmbedDateFormat(legacy.getEmbedDateFormat());
        root.setSyncBotMessages(legacy.getSyncBotMessages());
        root.setHideVanishedPlayers(legacy.getHideVanishedPlayers());
        root.setCachedDatabaseSyncTimer(legacy.getCachedDatabaseSyncTimer());

        // The legacy config already uses ChannelsConfig's own Channel and ServerChannelMapping
        // types, so both are passed across directly with no conversion.
        channels.setChannels(legacy.getChannels());
        channels.setServerChannels(legacy.getServerChannels());

        // Custom commands and the enums they hold are rebuilt as the new types, value by value.
        root.setCustomCommands(legacy.getCustomCommands().stream().map(c -> new ConfigRoot.CustomCommand(
                c.name(), c.description(), c.response(), c.command(),
                c.parameters().stream().map(p -> new ConfigRoot.CustomCommandParameter(p.name(), p.description(), p.isRequired())).collect(Collectors.toSet()),
                ConfigRoot.CommandResponseType.valueOf(c.responseType().name()), c.embed(), c.sendToChannel(),
                ConfigRoot.CommandResponseType.valueOf(c.messageType().name()), c.textMessage(), c.messageEmbed(), c.channelID())).toList());

        // Chat sync values are copied field by field into the instance the loader created, instead
        // of replacing it.
        PluginConfig.ChatSyncSetting chatSync = legacy.getChatSyncSettings();
        FeaturesConfig.ChatSync newChatSync = features.getChatSync();
        newChatSync.setType(chatSync.type());
        newChatSync.setRankValue(chatSync.rankValue());
        newChatSync.setBlacklist(chatSync.blacklist());
        newChatSync.setMaxCharacters(chatSync.maxCharacters());
        newChatSync.setWebhookProfilePicture(chatSync.webhookProfilePicture());
        newChatSync.setUseSkinsRestorer(chatSync.useSkinsRestorer());
        newChatSync.setUsePrefix(chatSync.usePrefix());
        newChatSync.setPrefix(chatSync.prefix());
        newChatSync.setUseChannels(chatSync.useChannels());
        newChatSync.setChannelIds(chatSync.channelIds());
        newChatSync.setEmbed(chatSync.embed());
        newChatSync.setCooldown(chatSync.cooldown());

        PluginConfig.CommandLogSetting commandLog = legacy.getCommandLogSettings();
        PluginConfig.LoggingSetting logging = legacy.getLoggingSettings();
        PluginConfig.BroadcastSetting broadcast = legacy.getBroadcastSettings();
        FeaturesConfig.Events events = features.getEvents();
        events.setCommandLogType(commandLog.type());
        events.setCommandLogWebhookProfilePicture(commandLog.webhookProfilePicture());
        events.setCommandLogUseSkinsRestorer(commandLog.useSkinsRestorer());
        events.setCommandLogEmbed(commandLog.embed());
        // The command log blacklist comes from a top-level legacy getter, not from the command log
        // settings record.
        events.setCommandLogBlacklist(legacy.getCommandLogBlacklist());
        events.setBroadcastEnableTitle(broadcast.enableTitle());
        events.setBroadcastUseEmbed(broadcast.useEmbed());
        events.setBroadcastEmbed(broadcast.embed());
        events.setEnableLogs(logging.enableLogs());
        // Log types are converted by constant name. For example, a legacy constant X becomes
        // FeaturesConfig.LogType.X, and a name with no matching new constant makes valueOf throw
        // IllegalArgumentException.
        events.setLogTypes(logging.logTypes().stream().map(t -> FeaturesConfig.LogType.valueOf(t.name())).collect(Collectors.toSet()));
        events.setLoggingDiscordChannelId(logging.loggingDiscordChannelId());
        events.setLoggingWebhookUrl(logging.loggingWebhookUrl());
        events.setConsoleFilterOut(legacy.getConsoleFilterOut());

        // Each stat is rebuilt as a new CustomStat from its channel ID, text and enabled flag.
        PluginConfig.CustomStat playerCount = legacy.getStatChannels().playerCount();
        PluginConfig.CustomStat uniquePlayers = legacy.getStatChannels().uniquePlayersCount();
        features.getStats().setPlayerCount(new FeaturesConfig.CustomStat(playerCount.channelId(), playerCount.text(), playerCount.enabled()));
        features.getStats().setUniquePlayersCount(new FeaturesConfig.CustomStat(uniquePlayers.channelId(), uniquePlayers.text(), uniquePlayers.enabled()));

        PluginConfig.SynchronizationSetting sync = legacy.getSynchronizationSettings();
        FeaturesConfig.Synchronization synchronization = features.getSynchronization();
        synchronization.setSyncNickname(sync.syncNickname());
        synchronization.setAddRole(sync.addRole());
        synchronization.setRoleId(sync.roleId());
        synchronization.setCommands(sync.commands());
        synchronization.setGroups(sync.groups());
        synchronization.setPermissions(sync.permissions());
        synchronization.setReSyncEveryonePeriodically(sync.reSyncEveryonePeriodically());
        synchronization.setReSyncEveryoneTimer(sync.reSyncEveryoneTimer());

        // The new Reports section merges two legacy sections: the reporting values go to the plain
        // setters, and the bug reporting values go to the BugReport-prefixed setters.
        PluginConfig.ReportingSetting reporting = legacy.getReportingSettings();
        PluginConfig.BugReportingSetting bugReporting = legacy.getBugReportingSettings();
        FeaturesConfig.Reports reports = features.getReports();
        reports.setEnableTitle(reporting.enableTitle());
        reports.setTitleHeader(reporting.titleHeader());
        reports.setTitleCaption(reporting.titleCaption());
        reports.setFadeIn(reporting.fadeIn());
        reports.setFadeOut(reporting.fadeOut());
        reports.setEmbed(reporting.embed());
        reports.setAllowOfflineReporting(reporting.allowOfflineReporting());
        reports.setEnableReportManagement(reporting.enableReportManagement());
        reports.setEnableTeleportToReport(reporting.enableTeleportToReport());
        reports.setMaxReportsPerPlayer(reporting.maxReportsPerPlayer());
        reports.setMaxReportsAgainstPlayerPerTimeWindow(reporting.maxReportsAgainstPlayerPerTimeWindow());
        reports.setMaxReportsByReporterPerTimeWindow(reporting.maxReportsByReporterPerTimeWindow());
        reports.setRateLimitTimeWindowSeconds(reporting.rateLimitTimeWindowSeconds());
        reports.setBugReportEnableTitle(bugReporting.enableTitle());
        reports.setBugReportTitleHeader(bugReporting.titleHeader());
        reports.setBugReportTitleCaption(bugReporting.titleCaption());
        reports.setBugReportFadeIn(bugReporting.fadeIn());
        reports.setBugReportFadeOut(bugReporting.fadeOut());
        reports.setBugReportEmbed(bugReporting.embed());

        PluginConfig.RewardSetting reward = legacy.getRewardSettings();
        FeaturesConfig.Rewards rewards = features.getRewards();
        rewards.setTextMessageRewards(reward.textMessageRewards());
        rewards.setVoiceMessageRewards(reward.voiceMessageRewards());
        rewards.setRewardCheckPeriod(reward.rewardCheckPeriod());
        rewards.setLinkRewards(reward.linkRewards());
        rewards.setUnlinkRewards(reward.unlinkRewards());

        // The new Authorization section likewise merges the legacy authorization and
        // required-linking settings.
        PluginConfig.AuthorizationSetting authorizationSetting = legacy.getAuthorizationSettings();
        PluginConfig.RequiredLinkingSetting requiredLinking = legacy.getRequiredLinkingSettings();
        FeaturesConfig.Authorization authorization = features.getAuthorization();
        authorization.setDenyJoinIfAlreadyOn(authorizationSetting.denyJoinIfAlreadyOn());
        authorization.setApplyEffects(authorizationSetting.applyEffects());
        authorization.setPotionEffects(authorizationSetting.potionEffects());
        authorization.setRequiredRoles(requiredLinking.requiredRoles());
        authorization.setRequirementType(requiredLinking.requirementType());
        authorization.setBlackListedRoles(requiredLinking.blackListedRoles());
    }


    /**
     * Copies messages by reflection over MessagesConfig's declared fields. It takes only
     * non-static, non-final, non-synthetic String fields. A null legacy value leaves the newly
     * loaded text in place, and fields of other types are not copied.
     */
    private void transferMessagesConfig(MessagesConfig legacy, MessagesConfig messages) {
        try {
            Field[] fields = MessagesConfig.class.getDeclaredFields();

            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) ||
                    Modifier.isFinal(field.getModifiers()) ||
                    field.isSynthetic()) {
                    continue;
                }

                if (field.getType() == String.class) {
                    // Lets get and set reach private fields.
                    field.setAccessible(true);
                    String legacyValue = (String) field.get(legacy);
                    if (legacyValue != null) {
                        field.set(messages, legacyValue);
                    }
                }
            }

            logger.info("Migrated " + fields.length + " message fields from old format");
        } catch (Exception e) {
            // A failure here only logs a warning. The migration continues, and saveAll writes
            // whatever messages were copied before the error.
            logger.warning("Error migrating messages config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
