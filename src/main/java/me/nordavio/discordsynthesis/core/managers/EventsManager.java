/*
 * Turns platform events (advancements, chat, commands, joins, leaves, vanish and appear, deaths,
 * server switches and console lines) into Discord output. Most handlers first test whether this is
 * a Spigot backend in proxy mode with proxy messaging present. If so, they pack the event into a
 * positional string list, send it to the proxy under a named message type and stop. Otherwise they
 * pass through bypass-permission, pause, module and vanish checks, take the default channel from
 * config, and switch to a per-server mapped channel when the sender server has a non-empty one.
 * They then hand off to the chat sync manager or the Discord bot.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

/**
 * This class handles all actions performed from the platform side
 * Unlike the events listeners, this class is platform independent (Bukkit or Bungee)
 */
public class EventsManager implements Lifecycle {
    /**
     * Single route to every service a handler uses: core managers, the Discord bot, proxy
     * messaging, permissions, vanish state and schedulers.
     */
    private final IDiscordSynthesis plugin;
    /**
     * Built once in the constructor and read on every event for channels, message formats, toggles
     * and the server name.
     */
    private final ConfigUtil config;
    /**
     * Assigned only in initialize; onAdvancement and onSwitchServers dereference it, so initialize
     * must run before either handler fires.
     */
    private PlaceholderEngine placeholderEngine;

    public EventsManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    @Override
    public void initialize() {
        // Uses require, so the placeholder engine must already be registered in the manager
        // registry when this manager initializes.
        this.placeholderEngine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void reload() {
    }

    public void onAdvancement(IDSPlayer player, String advancement, String sender) {
        // On a proxied Spigot backend the event is only forwarded, and none of the module,
        // permission or pause checks below run on this server.
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            // Payload slots in order: sender, player name, advancement text. Unlike the other
            // handlers, the first slot is the sender argument, not the configured server name.
            List<String> data = new ArrayList<>();
            data.add(sender);
            data.add(player.getName());
            data.add(advancement);
            plugin.getCore().getProxyMessaging().sendMessage("advancement", data);
            return;
        }
        if (!ModuleGuard.isEnabled(plugin, Modules.ADVANCEMENTS)) return;
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.advancements")) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.ADVANCEMENTS)) return;
        // Fills the player placeholders and the advancement placeholder into the configured
        // advancement format.
        String msg = placeholderEngine.builder().player(player).custom("advancement", advancement).replace(config.messages().getAdvancementFormat());
        String channel = config.channels().getChannels().advancements();
        // There is no blank check on sender here. The one-argument overload passes the configured
        // server name, so the mapping lookup uses this server's own name. A mapped entry that is
        // null or empty keeps the default channel.
        if (config.channels().hasServerChannelMapping(sender)) {
            String mapped = config.channels().getServerChannelMapping(sender).advancements();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        plugin.getCore().getDiscordBot().sendMessageAsync(channel, msg);
    }

    public void onAdvancement(IDSPlayer player, String advancement) {
        onAdvancement(player, advancement, config.core().getServerName());
    }

    public void onChatMessage(IDSPlayer player, String message, boolean hasChannelId, String channelId, String senderServer) {
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            // The player's prefix from the permissions hook goes in the fourth slot, after server
            // name, player name and message.
            String playerRank = plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId());
            List<String> data = new ArrayList<>();
            data.add(config.core().getServerName());
            data.add(player.getName());
            data.add(message);
            data.add(playerRank);
            plugin.getCore().getProxyMessaging().sendMessage("chat", data);
            return;
        }
        if (!ModuleGuard.isEnabled(plugin, Modules.CHAT_SYNC)) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.CHAT_SYNC)) return;
        // With usePrefix on and prefix "!", "!hi" continues and "hi" is dropped silently. The
        // prefix stays in the message passed on.
        if (config.chatSync().isUsePrefix() && !message.startsWith(config.chatSync().getPrefix())) return;
        // This runs after the prefix filter, so only messages that would otherwise be sent produce
        // a "bypassed" log line.
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.chatsync")) {
            plugin.getCore().getLoggingManager().log("Chat Sync (" + player.getName() + ") was bypassed");
            return;
        }
        String channel = config.channels().getChannels().chatSync();
        // A blank senderServer, which the four-argument overload always supplies, skips the
        // per-server mapping.
        if (!senderServer.isBlank() && config.channels().hasServerChannelMapping(senderServer)) {
            String mapped = config.channels().getServerChannelMapping(senderServer).chatSync();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        // An explicit channel id beats the server mapping. With channelIds {"staff": "123"}, id
        // "staff" sends to "123", while an id absent from the map drops the message entirely.
        if (hasChannelId) {
            if (!config.chatSync().getChannelIds().containsKey(channelId)) return;
            channel = config.chatSync().getChannelIds().get(channelId);
        }
        plugin.getCore().getChatSyncManager().sendChatSync(player, message, channel, senderServer);
    }

    public void onChatMessage(IDSPlayer player, String message, boolean hasChannelId, String channelId) {
        onChatMessage(player, message, hasChannelId, channelId, "");
    }

    public void onCommand(IDSPlayer player, String message, String senderServer) {
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            String playerRank = plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId());
            List<String> data = new ArrayList<>();
            data.add(config.core().getServerName());
            data.add(player.getName());
            data.add(message);
            data.add(playerRank);
            plugin.getCore().getProxyMessaging().sendMessage("command", data);
            return;
        }
        if (!ModuleGuard.isEnabled(plugin, Modules.COMMAND_LOG)) return;
        // The pause state is read from the core getter with a null check instead of the registry
        // Optional; a paused command log returns without sending.
        if (plugin.getCore().getPauseManager() != null && plugin.getCore().getPauseManager().isPaused(Modules.COMMAND_LOG)) return;
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.commandlog")) {
            plugin.getCore().getLoggingManager().log("Command Log (" + player.getName() + ") was bypassed");
            return;
        }
        String channel = config.channels().getChannels().commandLog();
        if (!senderServer.isBlank() && config.channels().hasServerChannelMapping(senderServer)) {
            String mapped = config.channels().getServerChannelMapping(senderServer).commandLog();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        // The resolved channel and the sender server are both passed on, so the chat sync manager
        // can tell forwarded commands from local ones.
        plugin.getCore().getChatSyncManager().sendCommandLog(player, message, channel, senderServer);
    }

    public void onCommand(IDSPlayer player, String message) {
        onCommand(player, message, "");
    }

    public void onJoin(IDSPlayer player, String senderServer) {
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            // The forward runs in a task handed to the plugin scheduler, not inline on the join
            // call.
            plugin.scheduleTask(() -> {
                List<String> data = new ArrayList<>();
                data.add(config.core().getServerName());
                data.add(player.getName());
                // The third slot is the player's unique id, and "true" in the fourth slot marks a
                // join.
                data.add(player.getUniqueId());
                data.add("true");
                plugin.getCore().getProxyMessaging().sendMessage("player_join_leave", data);

                // Config is requested at most once. markConfigRequested runs as soon as the request
                // is scheduled, so a join within the delay does not schedule a second one. The
                // 5-second delay falls after the join message, and the four sections are config,
                // channels, features and messages, in that order.
                if (plugin.getCore().getProxyMessaging().shouldRequestConfig()) {
                    plugin.getCore().getProxyMessaging().markConfigRequested();
                    plugin.getPlatformAdapter().scheduleTask(() -> {
                        List<String> configRequest = new ArrayList<>();
                        configRequest.add(config.core().getServerName());
                        configRequest.add("config");
                        plugin.getCore().getProxyMessaging().sendMessage("proxy_config_request", configRequest);

                        List<String> channelsRequest = new ArrayList<>();
                        channelsRequest.add(config.core().getServerName());
                        channelsRequest.add("channels");
                        plugin.getCore().getProxyMessaging().sendMessage("proxy_config_request", channelsRequest);

                        List<String> featuresRequest = new ArrayList<>();
                        featuresRequest.add(config.core().getServerName());
                        featuresRequest.add("features");
                        plugin.getCore().getProxyMessaging().sendMessage("proxy_config_request", featuresRequest);

                        List<String> messagesRequest = new ArrayList<>();
                        messagesRequest.add(config.core().getServerName());
                        messagesRequest.add("messages");
                        plugin.getCore().getProxyMessaging().sendMessage("proxy_config_request", messagesRequest);
                    }, 5, TimeUnit.SECONDS);
                }
            });
            return;
        }
        // Group sync, stats refresh and reward checks run before any gate, so they happen for
        // every join, including bypassed and vanished players; only the Discord join message is
        // gated.
        plugin.getCore().getGroupSyncManager().syncPlayer(player);
        plugin.getCore().getStatsManager().updateStats();
        plugin.getCore().getRewardsManager().checkRewards(player);
        // Gate order is bypass, pause, module, then vanish; the same order is used in onLeave and
        // onDeath.
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.joinleave")) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.PLAYER_JOIN_LEAVE)) return;
        if (!ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) return;
        // A vanished player's join is skipped when hideVanishedPlayers is true. The same
        // condition is used in onLeave, onDeath and onSwitchServers.
        if (plugin.isVanished(player) && config.core().getHideVanishedPlayers()) return;
        String channel = config.channels().getChannels().playerLeaveAndJoin();
        if (!senderServer.isBlank() && config.channels().hasServerChannelMapping(senderServer)) {
            String mapped = config.channels().getServerChannelMapping(senderServer).playerLeaveAndJoin();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        // Gets the channel resolved above, unlike onAppear, which uses the channel-less overload.
        plugin.getCore().getChatSyncManager().sendJoinLog(player, channel);
    }

    public void onJoin(IDSPlayer player) {
        onJoin(player, "");
    }

    public void onLeave(IDSPlayer player, String senderServer) {
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            // The payload order matches onJoin, with "false" marking a leave.
            String playerName = player.getName();
            String serverName = config.core().getServerName();
            List<String> data = new ArrayList<>();
            data.add(serverName);
            data.add(player.getName());
            data.add(player.getUniqueId());
            data.add("false");
            plugin.getCore().getProxyMessaging().sendMessage("player_join_leave", data);
            return;
        }
        // The unauthorized-player entry is removed and stats refreshed before any gate, so a leave
        // clears that entry even when the leave message is suppressed.
        plugin.getCore().getUnauthorizedPlayers().remove(player.getUniqueId());
        plugin.getCore().getStatsManager().updateStats();
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.joinleave")) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.PLAYER_JOIN_LEAVE)) return;
        if (!ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) return;
        if (plugin.isVanished(player) && config.core().getHideVanishedPlayers()) return;
        String channel = config.channels().getChannels().playerLeaveAndJoin();
        if (!senderServer.isBlank() && config.channels().hasServerChannelMapping(senderServer)) {
            String mapped = config.channels().getServerChannelMapping(senderServer).playerLeaveAndJoin();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        plugin.getCore().getChatSyncManager().sendLeaveLog(player, channel);
    }
    
    public void onLeave(IDSPlayer player) {
        onLeave(player, "");
    }

    /**
     * A vanish is reported as a leave and an appear as a join, through the channel-less overloads.
     * There is no proxy branch, pause check or vanish-hiding check, and a bypassing player returns
     * before stats are refreshed.
     */
    public void onVanish(IDSPlayer player) {
        plugin.getCore().getLoggingManager().log("Received player vanish event (" + player.getName() + ")");
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.joinleave")) return;
        if (ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) plugin.getCore().getChatSyncManager().sendLeaveLog(player);
        plugin.getCore().getStatsManager().updateStats();
    }

    /**
     * Mirror of onVanish: sends a join message instead of a leave message, under the same
     * permission and module gates.
     */
    public void onAppear(IDSPlayer player) {
        plugin.getCore().getLoggingManager().log("Received player appear event (" + player.getName() + ")");
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.joinleave")) return;
        if (ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) plugin.getCore().getChatSyncManager().sendJoinLog(player);
        plugin.getCore().getStatsManager().updateStats();
    }

    public void onDeath(IDSPlayer player, String message, String senderServer) {
        if (plugin.getCore().getPluginType() == PluginType.SPIGOT && config.core().isProxyMode()
                && plugin.getCore().getProxyMessaging() != null) {
            // Payload slots: configured server name, player name, death message.
            List<String> data = new ArrayList<>();
            data.add(config.core().getServerName());
            data.add(player.getName());
            data.add(message);
            plugin.getCore().getProxyMessaging().sendMessage("death", data);
            return;
        }
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.deathlog")) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.DEATH_LOG)) return;
        if (!ModuleGuard.isEnabled(plugin, Modules.DEATH_LOG)) return;
        if (plugin.isVanished(player) && config.core().getHideVanishedPlayers()) return;
        String channel = config.channels().getChannels().deathLog();
        if (!senderServer.isBlank() && config.channels().hasServerChannelMapping(senderServer)) {
            String mapped = config.channels().getServerChannelMapping(senderServer).deathLog();
            if (mapped != null && !mapped.isEmpty()) channel = mapped;
        }
        // The death message text from the platform is passed through as given; formatting is left
        // to the chat sync manager.
        plugin.getCore().getChatSyncManager().sendDeathLog(player, message, channel);
    }

    public void onDeath(IDSPlayer player, String message) {
        onDeath(player, message, "");
    }

    /**
     * There is no proxy-forwarding branch and no per-server channel mapping; the result always
     * goes to the configured serverSwitch channel.
     */
    public void onSwitchServers(IDSPlayer player, String fromServer, String toServer) {
        if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.serverswitch")) return;
        PauseManager pauseManager = plugin.getCore().getManagerRegistry().getPauseManager().orElse(null);
        if (pauseManager != null && pauseManager.isPaused(Modules.SERVER_SWITCH)) return;
        // The log line comes after the bypass and pause checks but before the module check, so
        // switches are still logged while the module is disabled.
        plugin.getCore().getLoggingManager().log("Received switch server event (" + player.getName() + ") (Vanished: " + plugin.isVanished(player) + ") from " + fromServer + " to " + toServer);
        if (!ModuleGuard.isEnabled(plugin, Modules.SERVER_SWITCH)) return;
        if (plugin.isVanished(player) && config.core().getHideVanishedPlayers()) return;
        // With nicknames {"lobby1": "Lobby"}, "lobby1" becomes "Lobby"; server names without an
        // entry pass through unchanged.
        if (config.core().getServerNicknames().containsKey(fromServer)) fromServer = config.core().getServerNicknames().get(fromServer);
        if (config.core().getServerNicknames().containsKey(toServer)) toServer = config.core().getServerNicknames().get(toServer);
        // Placeholder "a" carries the source server, "b" the destination and "rank" the player's
        // permission prefix.
        String msg = placeholderEngine.builder()
                .player(player)
                .custom("a", fromServer)
                .custom("b", toServer)
                .custom("rank", plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId()))
                .replace(config.messages().getPlayerSwitchServers());
        plugin.getCore().getDiscordBot().sendMessageAsync(config.channels().getChannels().serverSwitch(), msg);
    }

    public void onConsoleLog(String msg, String level) {
        if (!ModuleGuard.isEnabled(plugin, Modules.CONSOLE)) return;
        FeaturesConfig.Events events = config.events();
        if (events == null) return;
        Set<String> consoleLogLevels = events.getConsoleLogLevels();
        // An empty level set accepts every level. Otherwise the level is upper-cased before
        // lookup, so "warn" matches a configured "WARN".
        if (!consoleLogLevels.isEmpty() && !consoleLogLevels.contains(level.toUpperCase())) return;
        // Checked on the raw message, before any filter could remove the marker.
        if (msg.contains("[DEBUG]")) return;
        String modified = msg;
        Set<String> regexFilters = events.getConsoleRegexFilters();
        // Each entry is a regular expression applied with replaceAll, in the set's iteration
        // order; an invalid pattern throws PatternSyntaxException here. Literal filter-out strings
        // are removed afterwards.
        for (String pattern : regexFilters) modified = modified.replaceAll(pattern, "");
        Set<String> filters = events.getConsoleFilterOut();
        for (String filter : filters) modified = modified.replace(filter, "");
        // With filter-out {"Saving world"}, the line "Saving world" becomes empty and is dropped;
        // a remainder of only whitespace is dropped as well.
        if (modified.trim().isEmpty()) return;
        // A new formatter is built per call, giving 24-hour local time. For example, "done" at
        // level "info" at 14:05:09 becomes "[14:05:09 info] done", so the level keeps its original
        // case.
        String timestamp = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
        String formatted = "[" + timestamp + " " + level + "] " + modified;
        // The bot and channel config are checked only after formatting; if either is missing, the
        // line is discarded.
        if (plugin.getCore().getDiscordBot() == null) return;
        ChannelsConfig channels = config.channels();
        if (channels == null || channels.getChannels() == null) return;
        // Color codes are stripped from the whole formatted line, which is then wrapped in triple
        // backticks so Discord shows it as a code block.
        plugin.getCore().getDiscordBot().sendMessageAsync(channels.getChannels().console(), "```" + plugin.stripColors(formatted) + "```");
    }
}
