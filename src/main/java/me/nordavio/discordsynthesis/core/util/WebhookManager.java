package me.nordavio.discordsynthesis.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;

import net.dv8tion.jda.api.entities.Webhook;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

/**
 * Manages Discord webhooks for channels automatically
 * Eliminates the need for users to manually configure webhook URLs
 */
public class WebhookManager implements Lifecycle {
    private final IDiscordSynthesis plugin;
    private final Path webhooksFile;
    private final Map<String, String> webhookCache; // channelId -> webhookUrl
    private boolean initialized = false;

    public WebhookManager(final IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.webhookCache = new ConcurrentHashMap<>();
        this.webhooksFile = plugin.getPluginDataFolder().toPath().resolve("webhooks.properties");
    }

    @Override
    public void initialize() {
        if (initialized) return;

        // Load cache from file
        loadWebhooksFromFile();

        // Ensure webhooks exist for all configured channels
        plugin.scheduleAsyncTask(this::ensureWebhooksExist);

        initialized = true;
        plugin.getLogger().info("WebhookManager initialized - automatic webhook management enabled");
    }

    @Override
    public void shutdown() {
        // Save cache to file before shutdown
        saveWebhooksToFile();
        webhookCache.clear();
        this.initialized = false;
    }

    @Override
    public void reload() {
        shutdown();
        initialize();
    }

    /**
     * Load webhooks from persistent cache file
     */
    private void loadWebhooksFromFile() {
        if (!Files.exists(webhooksFile)) {
            plugin.getLogger().info("No webhook cache found - will create webhooks automatically");
            return;
        }

        try (InputStream stream = Files.newInputStream(webhooksFile)) {
            Properties props = new Properties();
            props.load(stream);

            for (String channelId : props.stringPropertyNames()) {
                webhookCache.put(channelId, props.getProperty(channelId));
            }

            plugin.getLogger().info("Loaded " + webhookCache.size() + " cached webhooks");

        } catch (IOException e) {
            plugin.getLogger().warning("Failed to load webhooks cache: " + e.getMessage());
        }
    }

    /**
     * Save webhooks to persistent cache file
     */
    private synchronized void saveWebhooksToFile() {
        try {
            Files.createDirectories(webhooksFile.getParent());

            Properties props = new Properties();
            webhookCache.forEach(props::setProperty);

            try (OutputStream stream = Files.newOutputStream(webhooksFile)) {
                props.store(stream, "DiscordSynthesis Webhook Cache - DO NOT EDIT MANUALLY");
            }

            plugin.getLogger().info("Saved " + webhookCache.size() + " webhooks to cache");

        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save webhooks cache: " + e.getMessage());
        }
    }

    /**
     * Ensure webhooks exist for all configured channels
     * Creates them automatically if they don't exist
     */
    private void ensureWebhooksExist() {
        DiscordBot bot = plugin.getCore().getDiscordBot();

        if (bot == null || bot.getBot() == null) {
            plugin.getLogger().warning("Discord bot not available - cannot create webhooks");
            return;
        }

        // Check if bot is in any guilds
        if (bot.getGuilds().isEmpty()) {
            plugin.getLogger().warning("Bot is not in any guild - cannot create webhooks");
            return;
        }

        // Get channels config
        ChannelsConfig config = new ConfigUtil(plugin).channels();

        // Ensure webhooks for default channels
        ensureWebhookForChannel(config.getChannels().chatSync(), "Chat Sync");
        ensureWebhookForChannel(config.getChannels().commandLog(), "Command Log");

        // Ensure webhooks for server-specific channels
        for (ChannelsConfig.ServerChannelMapping mapping : config.getServerChannels()) {
            String serverName = mapping.serverName();
            ensureWebhookForChannel(mapping.chatSync(), "Chat Sync (" + serverName + ")");
            ensureWebhookForChannel(mapping.commandLog(), "Command Log (" + serverName + ")");
        }
    }

    /**
     * Ensure a webhook exists for a specific channel
     * Works with guilds globally - finds the channel across all guilds
     * Uses cached webhook if its URL is well-formed, otherwise retrieves or creates new one
     *
     * @param channelId The Discord channel ID
     * @param webhookName The name for the webhook (e.g., "Chat Sync", "Command Log")
     */
    private void ensureWebhookForChannel(String channelId, String webhookName) {
        if (channelId == null || channelId.trim().isEmpty()) {
            return;
        }

        // If webhook exists in cache and is valid, skip creation
        if (webhookCache.containsKey(channelId)) {
            String webhookUrl = webhookCache.get(channelId);
            if (validateWebhook(webhookUrl)) {
                return; // Cached URL is well-formed, no need to retrieve
            } else {
                // Cached URL is malformed, need to get fresh one
                plugin.getLogger().warning("Cached webhook for channel " + channelId + " is invalid - recreating");
                webhookCache.remove(channelId);
            }
        }

        // Get the channel globally (works across all guilds the bot is in)
        DiscordBot bot = plugin.getCore().getDiscordBot();
        TextChannel channel = bot.getTextChannelById(channelId);

        if (channel == null) {
            plugin.getLogger().warning("Channel " + channelId + " not found in any guild - cannot create webhook");
            return;
        }

        // Check if webhook already exists, create if needed
        channel.retrieveWebhooks().queue(
                webhooks -> {
                    Webhook existingWebhook = webhooks.stream()
                            .filter(w -> w.getName().equals(webhookName))
                            .findFirst()
                            .orElse(null);

                    if (existingWebhook != null) {
                        // Webhook already exists, cache it
                        String webhookUrl = existingWebhook.getUrl();
                        webhookCache.put(channelId, webhookUrl);
                        saveWebhooksToFile(); // Save to persistent cache
                        plugin.getLogger().info("Found existing webhook for " + webhookName + " in " + channel.getName());
                    } else {
                        // Create new webhook
                        channel.createWebhook(webhookName).queue(
                                webhook -> {
                                    String webhookUrl = webhook.getUrl();
                                    webhookCache.put(channelId, webhookUrl);
                                    saveWebhooksToFile(); // Save to persistent cache
                                    plugin.getLogger().info("Created webhook for " + webhookName + " in " + channel.getName());
                                },
                                error -> {
                                    plugin.getLogger().severe("Failed to create webhook for " + webhookName + ": " + error.getMessage());
                                    plugin.getLogger().severe("  → Make sure the bot has 'Manage Webhooks' permission in " + channel.getName());
                                }
                        );
                    }
                },
                error -> {
                    plugin.getLogger().severe("Failed to retrieve webhooks for channel " + channelId + ": " + error.getMessage());
                }
        );
    }

    /**
     * Check whether a webhook URL has the expected format
     * @param webhookUrl The webhook URL to validate
     * @return true if the URL looks like a webhook URL, false otherwise
     */
    private boolean validateWebhook(String webhookUrl) {
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            return false;
        }

        // Format: https://discord.com/api/webhooks/{webhookId}/{webhookToken}
        // This is a simple format validation check only.
        if (webhookUrl.contains("/api/webhooks/")) {
            return true; // URL format is valid
        }

        return false;
    }

    /**
     * Get webhook URL for a channel
     * Returns cached URL if available, otherwise attempts to fetch/create it
     *
     * @param channelId The Discord channel ID
     * @return CompletableFuture containing the webhook URL, or null if unavailable
     */
    public CompletableFuture<String> getWebhookUrl(String channelId) {
        // Check cache first; the concurrent map takes no null key, and an unset channel is never cached
        if (channelId != null && webhookCache.containsKey(channelId)) {
            return CompletableFuture.completedFuture(webhookCache.get(channelId));
        }

        // Not in cache, try to fetch or create
        CompletableFuture<String> future = new CompletableFuture<>();

        DiscordBot bot = plugin.getCore().getDiscordBot();
        if (bot == null || bot.getBot() == null) {
            future.complete(null);
            return future;
        }

        TextChannel channel = bot.getTextChannelById(channelId);
        if (channel == null) {
            future.complete(null);
            return future;
        }

        // Try to find existing webhook or create new one
        channel.retrieveWebhooks().queue(
                webhooks -> {
                    Webhook webhook = webhooks.stream()
                            .filter(w -> w.getName().startsWith("DiscordSynthesis"))
                            .findFirst()
                            .orElse(null);

                    if (webhook != null) {
                        String url = webhook.getUrl();
                        webhookCache.put(channelId, url);
                        saveWebhooksToFile();
                        future.complete(url);
                    } else {
                        // Create new webhook
                        channel.createWebhook("DiscordSynthesis - " + channel.getName())
                                .queue(
                                        newWebhook -> {
                                            String url = newWebhook.getUrl();
                                            webhookCache.put(channelId, url);
                                            saveWebhooksToFile();
                                            future.complete(url);
                                        },
                                        error -> {
                                            plugin.getLogger().warning("Failed to create webhook: " + error.getMessage());
                                            future.complete(null);
                                        }
                                );
                    }
                },
                error -> {
                    plugin.getLogger().warning("Failed to retrieve webhooks: " + error.getMessage());
                    future.complete(null);
                }
        );

        return future;
    }

    /**
     * Get cached webhook URL synchronously (may be null if not cached)
     *
     * @param channelId The Discord channel ID
     * @return The webhook URL, or null if not in cache
     */
    public String getWebhookUrlCached(String channelId) {
        return channelId == null ? null : webhookCache.get(channelId);
    }

    /**
     * Check if a webhook ID belongs to our managed webhooks
     *
     * @param webhookId The webhook ID to check
     * @return true if this is one of our managed webhooks
     */
    public boolean isOurWebhook(String webhookId) {
        // Check whether any cached URL contains the ID as a path segment
        return webhookCache.values().stream()
                .anyMatch(url -> url != null && url.contains("/" + webhookId + "/"));
    }

    /**
     * Remove a webhook from cache
     *
     * @param channelId The channel ID to remove from cache
     */
    public void deleteWebhook(String channelId) {
        String removed = webhookCache.remove(channelId);
        if (removed != null) {
            saveWebhooksToFile(); // Save to persistent cache
            plugin.getLogger().info("Removed webhook for channel " + channelId + " from cache");
        }
    }

    /**
     * Clear all cached webhooks
     * WARNING: This will force webhook recreation on next use
     */
    public void clearCache() {
        webhookCache.clear();
        saveWebhooksToFile(); // Save empty cache
        plugin.getLogger().info("Cleared webhook cache");
    }

    /**
     * Get the number of cached webhooks
     */
    public int getCachedWebhookCount() {
        return webhookCache.size();
    }
}
