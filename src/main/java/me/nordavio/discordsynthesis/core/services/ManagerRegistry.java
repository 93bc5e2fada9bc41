/*
 * Service locator that maps a class to the one instance registered under it. register stores or
 * replaces an entry, get wraps a lookup in an Optional, and require throws IllegalStateException
 * when the entry is missing. The named setters, getters and require methods all delegate to those
 * three, keyed by the manager class. The map is a ConcurrentHashMap, so lookups and registrations
 * can come from different threads. initialize only sets a flag, while shutdown clears every entry.
 */
package me.nordavio.discordsynthesis.core.services;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import me.nordavio.discordsynthesis.core.database.CachedDatabase;
import me.nordavio.discordsynthesis.core.interactivechat.InteractiveChatManager;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.managers.AuthorizationManager;
import me.nordavio.discordsynthesis.core.managers.BanSyncManager;
import me.nordavio.discordsynthesis.core.managers.BroadcastManager;
import me.nordavio.discordsynthesis.core.managers.ChatSyncManager;
import me.nordavio.discordsynthesis.core.managers.CommandsManager;
import me.nordavio.discordsynthesis.core.managers.ConsoleCommandManager;
import me.nordavio.discordsynthesis.core.managers.EmbedsManager;
import me.nordavio.discordsynthesis.core.managers.EventsManager;
import me.nordavio.discordsynthesis.core.managers.GroupSyncManager;
import me.nordavio.discordsynthesis.core.managers.LoggingManager;
import me.nordavio.discordsynthesis.core.managers.PauseManager;
import me.nordavio.discordsynthesis.core.managers.PresenceManager;
import me.nordavio.discordsynthesis.core.managers.RequiredLinkingManager;
import me.nordavio.discordsynthesis.core.managers.RewardsManager;
import me.nordavio.discordsynthesis.core.managers.StatsManager;
import me.nordavio.discordsynthesis.core.managers.VoiceManager;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.util.WebhookManager;

public class ManagerRegistry implements Lifecycle {
    /**
     * Lookups match the exact class used as the key. An instance registered under one class is not
     * found through a subclass or interface it also implements.
     */
    private final Map<Class<?>, Object> managers = new ConcurrentHashMap<>();
    /**
     * Only reports the lifecycle state; register and get work whether or not initialize has run.
     */
    private boolean initialized = false;

    @Override
    public void initialize() {
        this.initialized = true;
    }

    @Override
    public void shutdown() {
        // Drops every registered instance, so all get calls return empty and require calls throw
        // until managers are registered again.
        managers.clear();
        this.initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public <T> T register(Class<T> type, T manager) {
        // A null value is rejected up front with the type's name in the message, because a
        // ConcurrentHashMap cannot hold null values.
        if (manager == null) {
            throw new IllegalArgumentException("Cannot register null manager for type: " + type.getName());
        }
        // A second registration for the same class replaces the earlier instance without warning.
        managers.put(type, manager);
        return manager;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(Class<T> type) {
        // The cast matches register's signature, which stores a T under Class<T>. An absent key
        // becomes Optional.empty().
        return Optional.ofNullable((T) managers.get(type));
    }

    public <T> T require(Class<T> type) {
        // The message uses the simple class name, for example "VoiceManager not initialized".
        return get(type).orElseThrow(() -> new IllegalStateException(type.getSimpleName() + " not initialized"));
    }

    public void setGroupSyncManager(GroupSyncManager manager) {
        register(GroupSyncManager.class, manager);
    }

    public void setRequiredLinkingManager(RequiredLinkingManager manager) {
        register(RequiredLinkingManager.class, manager);
    }

    public void setLoggingManager(LoggingManager manager) {
        register(LoggingManager.class, manager);
    }

    public void setChatSyncManager(ChatSyncManager manager) {
        register(ChatSyncManager.class, manager);
    }

    public void setEventsManager(EventsManager manager) {
        register(EventsManager.class, manager);
    }

    public void setCommandsManager(CommandsManager manager) {
        register(CommandsManager.class, manager);
    }

    public void setAuthorizationManager(AuthorizationManager manager) {
        register(AuthorizationManager.class, manager);
    }

    public void setRewardsManager(RewardsManager manager) {
        register(RewardsManager.class, manager);
    }

    public void setStatsManager(StatsManager manager) {
        register(StatsManager.class, manager);
    }

    public void setBroadcastManager(BroadcastManager manager) {
        register(BroadcastManager.class, manager);
    }

    public void setEmbedsManager(EmbedsManager manager) {
        register(EmbedsManager.class, manager);
    }

    public void setConsoleCommandManager(ConsoleCommandManager manager) {
        register(ConsoleCommandManager.class, manager);
    }

    public void setPauseManager(PauseManager manager) {
        register(PauseManager.class, manager);
    }

    public void setVoiceManager(VoiceManager manager) {
        register(VoiceManager.class, manager);
    }

    public void setPresenceManager(PresenceManager manager) {
        register(PresenceManager.class, manager);
    }

    public void setBanSyncManager(BanSyncManager manager) {
        register(BanSyncManager.class, manager);
    }

    public void setInteractiveChatManager(InteractiveChatManager manager) {
        register(InteractiveChatManager.class, manager);
    }

    public void setProxyMessaging(ProxyMessaging proxyMessaging) {
        // Proxy messaging and the database are stored like managers, keyed by their own classes.
        register(ProxyMessaging.class, proxyMessaging);
    }

    public void setDatabase(CachedDatabase database) {
        register(CachedDatabase.class, database);
    }

    public Optional<GroupSyncManager> getGroupSyncManager() {
        return get(GroupSyncManager.class);
    }

    public Optional<RequiredLinkingManager> getRequiredLinkingManager() {
        return get(RequiredLinkingManager.class);
    }

    public Optional<LoggingManager> getLoggingManager() {
        return get(LoggingManager.class);
    }

    public Optional<ChatSyncManager> getChatSyncManager() {
        return get(ChatSyncManager.class);
    }

    public Optional<EventsManager> getEventsManager() {
        return get(EventsManager.class);
    }

    public Optional<CommandsManager> getCommandsManager() {
        return get(CommandsManager.class);
    }

    public Optional<AuthorizationManager> getAuthorizationManager() {
        return get(AuthorizationManager.class);
    }

    public Optional<RewardsManager> getRewardsManager() {
        return get(RewardsManager.class);
    }

    public Optional<StatsManager> getStatsManager() {
        return get(StatsManager.class);
    }

    public Optional<BroadcastManager> getBroadcastManager() {
        return get(BroadcastManager.class);
    }

    public Optional<EmbedsManager> getEmbedsManager() {
        return get(EmbedsManager.class);
    }

    public ConsoleCommandManager getConsoleCommandManager() {
        // Unlike the other getters, this one returns null instead of an Optional when nothing is
        // registered, so callers must null-check.
        return get(ConsoleCommandManager.class).orElse(null);
    }

    public Optional<PauseManager> getPauseManager() {
        return get(PauseManager.class);
    }

    public Optional<VoiceManager> getVoiceManager() {
        return get(VoiceManager.class);
    }

    public Optional<PresenceManager> getPresenceManager() {
        return get(PresenceManager.class);
    }

    public Optional<BanSyncManager> getBanSyncManager() {
        return get(BanSyncManager.class);
    }

    public Optional<InteractiveChatManager> getInteractiveChatManager() {
        return get(InteractiveChatManager.class);
    }

    public Optional<ProxyMessaging> getProxyMessaging() {
        return get(ProxyMessaging.class);
    }

    public Optional<CachedDatabase> getDatabase() {
        return get(CachedDatabase.class);
    }

    public Optional<WebhookManager> getWebhookManager() {
        // No named setter exists for this type, so it is found only if someone registered it
        // through register directly.
        return get(WebhookManager.class);
    }

    public GroupSyncManager requireGroupSyncManager() {
        return require(GroupSyncManager.class);
    }

    public RequiredLinkingManager requireRequiredLinkingManager() {
        return require(RequiredLinkingManager.class);
    }

    public LoggingManager requireLoggingManager() {
        return require(LoggingManager.class);
    }

    public ChatSyncManager requireChatSyncManager() {
        return require(ChatSyncManager.class);
    }

    public EventsManager requireEventsManager() {
        return require(EventsManager.class);
    }

    public CommandsManager requireCommandsManager() {
        return require(CommandsManager.class);
    }

    public AuthorizationManager requireAuthorizationManager() {
        return require(AuthorizationManager.class);
    }

    public RewardsManager requireRewardsManager() {
        return require(RewardsManager.class);
    }

    public StatsManager requireStatsManager() {
        return require(StatsManager.class);
    }

    public BroadcastManager requireBroadcastManager() {
        return require(BroadcastManager.class);
    }

    public EmbedsManager requireEmbedsManager() {
        return require(EmbedsManager.class);
    }

    public VoiceManager requireVoiceManager() {
        return require(VoiceManager.class);
    }

    public ProxyMessaging requireProxyMessaging() {
        return require(ProxyMessaging.class);
    }

    public CachedDatabase requireDatabase() {
        return require(CachedDatabase.class);
    }

    public WebhookManager requireWebhookManager() {
        // Throws IllegalStateException with "WebhookManager not initialized" when nothing is
        // registered under WebhookManager.
        return require(WebhookManager.class);
    }
}
