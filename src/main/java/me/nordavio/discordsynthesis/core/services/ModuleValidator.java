/*
 * Checks the channel IDs of the enabled modules against the Discord bot and writes a console line
 * for each one the bot rejects.
 */
package me.nordavio.discordsynthesis.core.services;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

/**
 * Checks that the Discord channels used by enabled modules are valid and logs a console message
 * for each bad one; nothing is disabled here.
 */
public class ModuleValidator {
    private final IDiscordSynthesis plugin;
    private final DiscordBot discordBot;

    public ModuleValidator(IDiscordSynthesis plugin, DiscordBot discordBot) {
        this.plugin = plugin;
        this.discordBot = discordBot;
    }

    /**
     * First checks the global console, chat sync and server switch channels when their modules are
     * enabled, then every per-server mapping. Any exception ends all remaining checks: it is
     * reported through ErrorHandler and a single generic console message.
     */
    public void validateModuleChannels(ConfigUtil util) {
        var modules = util.modules();

        try {
            if (modules.isConsole()) {
                // Global channels go to isChannelValid as configured, even when empty. The
                // per-server checks below skip empty values instead.
                String consoleChannel = util.channels().getChannels().console();
                if (!discordBot.isChannelValid(consoleChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Console channel isn't configured or incorrect!"));
                }
            }

            if (modules.isChatSync()) {
                String chatSyncChannel = util.channels().getChannels().chatSync();
                if (!discordBot.isChannelValid(chatSyncChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe ChatSync channel isn't configured or incorrect!"));
                }
            }

            if (modules.isServerSwitch()) {
                String serverSwitchChannel = util.channels().getChannels().serverSwitch();
                if (!discordBot.isChannelValid(serverSwitchChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Server Switch channel isn't configured or incorrect!"));
                }
            }

            validateServerChannelMappings(util, modules);

        } catch (Exception e) {
            ErrorHandler.handleConfigError(plugin.getLogger(), e, "module configuration validation");
            plugin.logConsole(plugin.colorCode("&cAn error occurred while validating module configuration."));
        }
    }

    private void validateServerChannelMappings(ConfigUtil util, ConfigRoot.Modules modules) {
        for (ChannelsConfig.ServerChannelMapping serverMapping : util.channels().getServerChannels()) {
            String serverName = serverMapping.serverName();

            // Mappings with a null or empty server name are skipped entirely, so none of their
            // channels are checked.
            if (serverName == null || serverName.isEmpty()) {
                continue;
            }

            if (modules.isChatSync()) {
                String chatSyncChannel = serverMapping.chatSync();
                // An empty per-server value counts as not set and is skipped. For example, with
                // chat sync enabled, a chatSync value of "" for server "lobby" logs nothing. An ID
                // the bot rejects logs "The ChatSync channel for server 'lobby' isn't configured
                // or incorrect!".
                if (!chatSyncChannel.isEmpty() && !discordBot.isChannelValid(chatSyncChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe ChatSync channel for server '" + serverName + "' isn't configured or incorrect!"));
                }
            }

            // Each remaining block follows the same pattern for its own module flag and mapping
            // field. Command log, join/leave, death log and advancements are checked only per
            // server, never globally.
            if (modules.isCommandLog()) {
                String commandLogChannel = serverMapping.commandLog();
                if (!commandLogChannel.isEmpty() && !discordBot.isChannelValid(commandLogChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Command Log channel for server '" + serverName + "' isn't configured or incorrect!"));
                }
            }

            if (modules.isPlayerLeaveAndJoin()) {
                String playerLeaveAndJoinChannel = serverMapping.playerLeaveAndJoin();
                if (!playerLeaveAndJoinChannel.isEmpty() && !discordBot.isChannelValid(playerLeaveAndJoinChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Player Join/Leave channel for server '" + serverName + "' isn't configured or incorrect!"));
                }
            }

            if (modules.isDeathLog()) {
                String deathLogChannel = serverMapping.deathLog();
                if (!deathLogChannel.isEmpty() && !discordBot.isChannelValid(deathLogChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Death Log channel for server '" + serverName + "' isn't configured or incorrect!"));
                }
            }

            if (modules.isAdvancements()) {
                String advancementsChannel = serverMapping.advancements();
                if (!advancementsChannel.isEmpty() && !discordBot.isChannelValid(advancementsChannel)) {
                    plugin.logConsole(plugin.colorCode("&cThe Advancements channel for server '" + serverName + "' isn't configured or incorrect!"));
                }
            }
        }
    }
}
