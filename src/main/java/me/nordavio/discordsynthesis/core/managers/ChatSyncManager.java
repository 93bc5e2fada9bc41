package me.nordavio.discordsynthesis.core.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.api.events.GameChatMessagePostProcessEvent;
import me.nordavio.discordsynthesis.core.api.events.GameChatMessagePreProcessEvent;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.interactivechat.InteractiveChatManager;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ChatFilter;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.EmojiTranslator;
import me.nordavio.discordsynthesis.core.util.MarkdownTranslator;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;
import me.nordavio.discordsynthesis.core.util.WebhookManager;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;
import net.dv8tion.jda.api.utils.FileUpload;

/**
 * Manages chat synchronization between Minecraft and Discord
 */
public class ChatSyncManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    private PlaceholderEngine placeholderEngine;
    private WebhookManager webhookManager;
    private MarkdownTranslator markdownTranslator;
    /**
     * Keys are "<player UUID>:<content hash>" and values the last time that key was seen, in epoch
     * milliseconds; stale entries are only pruned on the next duplicate check.
     */
    private final Map<String, Long> processedMessages = new ConcurrentHashMap<>();
    private static final long MESSAGE_DEDUPE_WINDOW_MS = 1000; // 1 second dedup window
    /**
     * Holds chat that arrived while the bot was disconnected; it is bounded by MAX_QUEUE_SIZE and
     * drained by processQueuedMessages.
     */
    private final Queue<QueuedMessage> messageQueue = new ConcurrentLinkedQueue<>();
    private static final int MAX_QUEUE_SIZE = 100;

    public ChatSyncManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    /**
     * Represents a queued message waiting to be sent when Discord comes back online
     */
    private static class QueuedMessage {
        final IDSPlayer player;
        final String message;
        final String channelID;
        final String serverName;
        final long timestamp;

        /**
         * The timestamp is taken when the message is queued, not when the player sent it, so the
         * five-minute expiry counts from queueing.
         */
        QueuedMessage(IDSPlayer player, String message, String channelID, String serverName) {
            this.player = player;
            this.message = message;
            this.channelID = channelID;
            this.serverName = serverName;
            this.timestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void initialize() {
        // Retrieve managers from registry
        this.placeholderEngine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);
        this.webhookManager = plugin.getCore().getManagerRegistry().require(WebhookManager.class);
        this.markdownTranslator = new MarkdownTranslator(plugin);
    }

    @Override
    public void shutdown() {
        // Clean up message tracking
        processedMessages.clear();
        messageQueue.clear();
    }

    @Override
    public void reload() {
        // Configuration is read on-demand, no action needed
    }

    /**
     * Send join notification
     * @param player The player who joined
     * @param channelID The channel ID to send the message to
     */
    public void sendJoinLog(IDSPlayer player, String channelID) {
        String message = placeholderEngine.builder()
                .player(player)
                .custom("rank", plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId()))
                .replace(config.messages().getJoinMessage());
        plugin.getCore().getDiscordBot().sendMessageAsync(channelID, message);
    }

    /**
     * Send join notification using default channel
     * @param player The player who joined
     */
    public void sendJoinLog(IDSPlayer player) {
        sendJoinLog(player, config.channels().getChannels().playerLeaveAndJoin());
    }

    /**
     * Send leave notification
     * @param player The player who left
     * @param channelID The channel ID to send the message to
     */
    public void sendLeaveLog(IDSPlayer player, String channelID) {
        String message = placeholderEngine.builder()
                .player(player)
                .custom("rank", plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId()))
                .replace(config.messages().getLeaveMessage());
        plugin.getCore().getDiscordBot().sendMessageAsync(channelID, message);
    }

    /**
     * Send leave notification using default channel
     * @param player The player who left
     */
    public void sendLeaveLog(IDSPlayer player) {
        sendLeaveLog(player, config.channels().getChannels().playerLeaveAndJoin());
    }

    /**
     * Send death notification
     * @param player The player who died
     * @param message The death message
     * @param channelID The channel ID to send the message to
     */
    public void sendDeathLog(IDSPlayer player, String message, String channelID) {
        String deathMessage = placeholderEngine.builder()
                .player(player)
                .custom("rank", plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId()))
                .replace(message);
        plugin.getCore().getDiscordBot().sendMessageAsync(channelID, deathMessage);
    }

    /**
     * Send death notification using default channel
     * @param player The player who died
     * @param message The death message
     */
    public void sendDeathLog(IDSPlayer player, String message) {
        sendDeathLog(player, message, config.channels().getChannels().deathLog());
    }

    /**
     * Escape Discord markdown special characters
     * @param text Text to escape
     * @return Escaped text
     */
    private String escapeMarkdown(String text) {
        if (text == null) return "";
        return text.replace("*", "\\*")
                   .replace("_", "\\_")
                   .replace("~", "\\~")
                   .replace("`", "\\`")
                   .replace("|", "\\|");
    }

    /**
     * Split a message into chunks that fit Discord's 2000 character limit
     * @param text Text to split
     * @param maxLength Maximum length per chunk
     * @return List of message chunks
     */
    private List<String> splitMessage(String text, int maxLength) {
        List<String> chunks = new ArrayList<>();
        if (text == null || text.isEmpty()) return chunks;
        if (text.length() <= maxLength) {
            chunks.add(text);
            return chunks;
        }

        String remaining = text;
        while (remaining.length() > maxLength) {
            // Falls back to a hard cut at maxLength when no newline or space lies in the second
            // half of the window, so every pass consumes at least maxLength/2 + 1 characters and
            // the loop always ends.
            int splitIndex = maxLength;
            // Try to split at whitespace
            int lastSpace = remaining.lastIndexOf(' ', maxLength);
            int lastNewline = remaining.lastIndexOf('\n', maxLength);
            // A newline is preferred over a space, but only past the midpoint; with maxLength 1990
            // a newline at index 1200 splits there, while one at index 900 is ignored in favour of
            // a space beyond 995.
            if (lastNewline > maxLength / 2) {
                splitIndex = lastNewline + 1;
            } else if (lastSpace > maxLength / 2) {
                splitIndex = lastSpace + 1;
            }
            // Trimming can make chunks shorter than the split point and can drop a chunk's leading
            // or trailing whitespace and newlines.
            chunks.add(remaining.substring(0, splitIndex).trim());
            remaining = remaining.substring(splitIndex).trim();
        }
        if (!remaining.isEmpty()) {
            chunks.add(remaining);
        }
        return chunks;
    }

    /**
     * Check if a message is a duplicate (within dedupe window)
     * @param player The player
     * @param content The message content
     * @return true if this is a duplicate message
     */
    private boolean isDuplicateMessage(IDSPlayer player, String content) {
        // Only the hash of the content is stored, so two different texts with the same hashCode
        // from one player within the window also count as duplicates.
        String messageKey = player.getUniqueId() + ":" + content.hashCode();
        long now = System.currentTimeMillis();

        // Clean up old entries
        processedMessages.entrySet().removeIf(entry ->
            (now - entry.getValue()) > MESSAGE_DEDUPE_WINDOW_MS
        );

        Long lastSeen = processedMessages.get(messageKey);
        // A repeat exactly MESSAGE_DEDUPE_WINDOW_MS after the first is not a duplicate; for
        // example, with the first at t=0, a repeat at t=999 is dropped and one at t=1000 is sent.
        if (lastSeen != null && (now - lastSeen) < MESSAGE_DEDUPE_WINDOW_MS) {
            return true; // Duplicate detected
        }

        // Track this message
        processedMessages.put(messageKey, now);
        return false;
    }

    /**
     * Queue a message for later sending when Discord comes back online
     * @param player The player
     * @param content The message content
     * @param channelID The channel ID
     * @param serverName The server name
     */
    private void queueMessage(IDSPlayer player, String content, String channelID, String serverName) {
        // Keep the queue bounded
        if (messageQueue.size() >= MAX_QUEUE_SIZE) {
            // Remove oldest message to make room
            messageQueue.poll();
        }

        messageQueue.offer(new QueuedMessage(player, content, channelID, serverName));
        plugin.getCore().getLoggingManager().log("Queued message from " + player.getName() +
            " (queue size: " + messageQueue.size() + ")");
    }

    /**
     * Process queued messages when Discord comes back online
     */
    public void processQueuedMessages() {
        if (messageQueue.isEmpty()) {
            return;
        }

        plugin.getCore().getLoggingManager().log("Processing " + messageQueue.size() + " queued messages");

        QueuedMessage queuedMessage;
        // Each queued message goes back through the full sendChatSync path, so module checks and
        // filters run again; its dedupe entry, made when it was queued, is dropped first so the
        // replay is not taken for a duplicate. If the bot drops again mid-drain, the message is
        // requeued and the drain stops, leaving the rest for the next reconnect.
        while (plugin.getCore().getDiscordBot().isConnected() && (queuedMessage = messageQueue.poll()) != null) {
            // Skip messages older than 5 minutes
            if (System.currentTimeMillis() - queuedMessage.timestamp > 300000) {
                continue;
            }

            // Resend the message
            processedMessages.remove(queuedMessage.player.getUniqueId() + ":" + queuedMessage.message.hashCode());
            sendChatSync(queuedMessage.player, queuedMessage.message,
                        queuedMessage.channelID, queuedMessage.serverName);
        }
    }

    /**
     * Send chat message from Minecraft to Discord
     * @param player The player who sent the message
     * @param message The chat message
     * @param channelID The channel ID to send to
     */
    public void sendChatSync(IDSPlayer player, String message, String channelID) {
        sendChatSync(player, message, channelID, "");
    }

    /**
     * Send chat message from Minecraft to Discord with server name
     * @param player The player who sent the message
     * @param message The chat message
     * @param channelID The channel ID to send to
     * @param serverName The server name
     */
    public void sendChatSync(IDSPlayer player, String message, String channelID, String serverName) {
        plugin.getCore().getLoggingManager().log("Chat Sync (" +
                player.getName() + ") message: " + message + ""
                + " , channel: " + channelID + " , server: " + serverName);

        // Don't proceed if ChatSync module is disabled
        if (!ModuleGuard.isEnabled(plugin, Modules.CHAT_SYNC)) {
            return;
        }

        // A message holding a blacklisted text (by default @everyone or @here) is not synced
        if (config.chatSync().getBlacklist().stream().anyMatch(message::contains)) {
            return;
        }

        // Check for duplicate messages
        if (isDuplicateMessage(player, message)) {
            plugin.getCore().getLoggingManager().log("Duplicate message detected from " + player.getName() +
                " - skipping to prevent double-hooking");
            return;
        }

        // Check if Discord bot is offline - queue the message
        if (!plugin.getCore().getDiscordBot().isConnected()) {
            plugin.getCore().getLoggingManager().log("Discord bot is offline - queueing message from " + player.getName());
            queueMessage(player, message, channelID, serverName);
            return;
        }

        String playerRank = plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId());

        // Fire pre-process event (allows API listeners to cancel)
        GameChatMessagePreProcessEvent preProcessEvent = new GameChatMessagePreProcessEvent(
            player, message, channelID
        );
        plugin.getCore().getApiManager().callEvent(preProcessEvent);

        if (preProcessEvent.isCancelled()) {
            plugin.getCore().getLoggingManager().log("Chat sync cancelled by API listener for " + player.getName());
            return;
        }

        // Apply chat filters
        ChatFilter.FilterResult filterResult = ChatFilter.process(preProcessEvent.getMessage(),
            config.chatSync().getFilters());

        if (!filterResult.isAllowed()) {
            MessageBuilder.create(plugin)
                    .text(plugin.getCore().getMessagesConfig().getChatFilterBlocked())
                    .sendTo(player);
            plugin.getCore().getLoggingManager().log("Chat message blocked by filters for " + player.getName());
            return;
        }

        // Log filtered message if it was modified
        if (filterResult.wasFiltered()) {
            plugin.getCore().getLoggingManager().log("Chat message filtered for " +
                player.getName() + ": " + filterResult.getTriggeredFilters());
        }

        // Use filtered message
        message = filterResult.getMessage();

        // Translate emojis and markdown; translated markdown is meant to render, so the WEBHOOK and
        // TEXT formats escape the message only when no markdown translation ran
        boolean translateMarkdown = config.chatSync().isTranslateMarkdown() &&
            config.chatSync().isMinecraftToDiscordMarkdown();
        String translatedMessage = message;
        if (translateMarkdown) {
            translatedMessage = markdownTranslator.minecraftToDiscord(translatedMessage);
        }

        // Emoji translation is tied to the markdown toggle alone and runs even when
        // Minecraft-to-Discord markdown is off.
        if (config.chatSync().isTranslateMarkdown()) {
            translatedMessage = EmojiTranslator
                .minecraftToDiscord(translatedMessage);
        }

        // Translate mentions
        if (config.chatSync().isTranslateMentions() &&
            config.chatSync().isMinecraftToDiscordMentions()) {
            translatedMessage = markdownTranslator.convertMinecraftMentionsToDiscord(
                translatedMessage, plugin.getCore().getDiscordBot().getBot());
        }
        if (config.chatSync().isUsePrefix() && translatedMessage.startsWith(config.chatSync().getPrefix())) {
            // Remove the leading prefix if it's set to be used
            translatedMessage = translatedMessage.substring(config.chatSync().getPrefix().length());
        }

        // Process InteractiveChat attachments
        String finalMessage = translatedMessage;
        InteractiveChatManager interactiveChatManager = plugin.getCore()
            .getManagerRegistry().getInteractiveChatManager().orElse(null);

        final InteractiveChatManager.ProcessedMessage processedMessage;
        if (interactiveChatManager != null &&
            ModuleGuard.isEnabled(plugin, Modules.INTERACTIVE_CHAT)) {
            processedMessage = interactiveChatManager.processMessage(player, translatedMessage);

            // Replace InteractiveChat placeholders (e.g., <image>, <item>) with actual data
            if (processedMessage.hasAttachments()) {
                finalMessage = interactiveChatManager.replacePlaceholders(processedMessage);
            }
        } else {
            processedMessage = null;
        }

        // Store for lambda usage
        final String channel = channelID;
        // embedBuilder and channel are final so the async EMBED lambda below can capture them;
        // embedBuilder is non-null only when the type is EMBED, which is the only branch that
        // reads it.
        final 	 EmbedBuilder embedBuilder;
        if (config.chatSync().getType() == SharedConfigTypes.ChatSyncType.EMBED) {
            PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
                    .player(player)
                    .custom("message", finalMessage)
                    .custom("rank", playerRank);
            embedBuilder = plugin.getCore().getEmbedsManager().buildEmbed(config.chatSync().getEmbed(), context);
        } else {
            embedBuilder = null;
        }

        boolean usingWebhook =
                config.chatSync().getType() == SharedConfigTypes.ChatSyncType.WEBHOOK;

        // Send message based on type
        switch (config.chatSync().getType()) {
            case WEBHOOK:
                String webhookUrl = webhookManager.getWebhookUrlCached(channelID);
                if (webhookUrl != null) {
                    // Use player webhook with player's name and head
                    String formattedMessage = placeholderEngine.builder()
                            .player(player)
                            .custom("message", translateMarkdown ? finalMessage : escapeMarkdown(finalMessage))
                            .custom("rank", playerRank)
                            .replace(config.messages().getWebhookMessageFormat());

                    String webhookUsername = placeholderEngine.builder()
                            .player(player)
                            .custom("rank", playerRank)
                            .replace(config.messages().getWebhookNameFormat());

                    // Get attachments if InteractiveChat module is enabled
                    List<FileUpload> attachments = new ArrayList<>();
                    if (processedMessage != null && processedMessage.hasAttachments() && interactiveChatManager != null) {
                        attachments = interactiveChatManager.getFileUploads(processedMessage);
                    }

                    // Split message if too long for webhooks
                    List<String> chunks = splitMessage(formattedMessage, 1990);
                    for (int i = 0; i < chunks.size(); i++) {
                        String chunk = chunks.get(i);
                        // Multi-chunk messages get a "(i/n)" suffix on the webhook name, for
                        // example "Steve (2/3)", so readers can order the parts.
                        String chunkUsername = chunks.size() > 1
                            ? webhookUsername + " (" + (i + 1) + "/" + chunks.size() + ")"
                            : webhookUsername;

                        // Send attachments only with first chunk
                        plugin.getCore().getDiscordBot().createPlayerWebhook(
                            webhookUrl,
                            player,
                            chunk,
                            chunkUsername,
                            config.chatSync().getWebhookProfilePicture(),
                            config.chatSync().isUseSkinsRestorer(),
                            i == 0 ? attachments : new ArrayList<>()
                        );
                    }
                } else {
                    plugin.getCore().getLoggingManager().log("No webhook configured, creating one...");
                    // The lookup is fired without waiting; this message is still sent as plain
                    // text, and only later messages can use the webhook once it is cached.
                    webhookManager.getWebhookUrl(channelID).thenAccept(url -> {
                        if (url != null) {
                            plugin.getCore().getLoggingManager().log("Webhook created for channel " + channelID);
                        }
                    });

                    String formattedMessage = placeholderEngine.builder()
                            .player(player)
                            .custom("message", finalMessage)
                            .custom("rank", playerRank)
                            .replace(config.messages().getMinecraftChatFormat());
                    plugin.getCore().getDiscordBot().sendMessageAsync(channelID, formattedMessage);
                }
                break;

            case TEXT:
                String formattedMessage = placeholderEngine.builder()
                        .player(player)
                        .custom("message", translateMarkdown ? finalMessage : escapeMarkdown(finalMessage))
                        .custom("rank", playerRank)
                        .replace(config.messages().getMinecraftChatFormat());

                // Get attachments if InteractiveChat module is enabled
                if (processedMessage != null && processedMessage.hasAttachments() && interactiveChatManager != null) {
                    List<FileUpload> attachments = interactiveChatManager.getFileUploads(processedMessage);
                    // A message with attachments is sent whole, so formatted text over 2000
                    // characters is not split in this path.
                    if (!attachments.isEmpty()) {
                        // Send without splitting when there are attachments
                        plugin.getCore().getDiscordBot().sendMessageWithAttachments(channel, formattedMessage, attachments);
                    } else {
                        // Split and send if no attachments
                        List<String> chunks = splitMessage(formattedMessage, 1990);
                        for (String chunk : chunks) {
                            plugin.getCore().getDiscordBot().sendMessageAsync(channelID, chunk);
                        }
                    }
                } else {
                    // Split and send text messages (Discord limit is 2000 chars)
                    List<String> chunks = splitMessage(formattedMessage, 1990);
                    for (String chunk : chunks) {
                        plugin.getCore().getDiscordBot().sendMessageAsync(channelID, chunk);
                    }
                }
                break;

            case EMBED:
                // Get attachments if InteractiveChat module is enabled
                if (processedMessage != null && processedMessage.hasAttachments() && interactiveChatManager != null) {
                    List<FileUpload> attachments = interactiveChatManager.getFileUploads(processedMessage);
                    if (!attachments.isEmpty()) {
                        // Send embed with attachments using setFiles() within the embed
                        plugin.scheduleAsyncTask(() -> {
                    	GuildMessageChannel messageChannel = plugin.getCore().getDiscordBot().getMessageChannelById(channel);
                    	if(messageChannel != null)
                    		messageChannel.sendMessageEmbeds(embedBuilder.build()).setFiles(attachments).queue();
                        });
                    } else {
                        plugin.getCore().getDiscordBot().sendMessageAsync(channelID, embedBuilder.build() );
                    }
                } else {
                    plugin.getCore().getDiscordBot().sendMessageAsync(channelID, embedBuilder.build() );
                }
                break;
        }

        // Fire post-process event (notify API listeners)
        GameChatMessagePostProcessEvent postProcessEvent = new GameChatMessagePostProcessEvent(
            player, finalMessage, channelID, usingWebhook
        );
        plugin.getCore().getApiManager().callEvent(postProcessEvent);
    }

    /**
     * Send command log message to Discord (without server name)
     * @param player The player who executed the command
     * @param command The command that was executed
     * @param channelID The channel ID to send to
     */
    public void sendCommandLog(IDSPlayer player, String command, String channelID) {
        sendCommandLog(player, command, channelID, "");
    }

    /**
     * Send command log message to Discord (with server name)
     * @param player The player who executed the command
     * @param command The command that was executed
     * @param channelID The channel ID to send to
     * @param serverName The server name
     */
    public void sendCommandLog(IDSPlayer player, String command, String channelID, String serverName) {
        plugin.getCore().getLoggingManager().log("Command Log ( " + player.getName() + ") message: " + command + ""
                + " , channel: " + channelID + " , server: " + serverName);

        // Don't proceed if CommandLog module is disabled
        if (!ModuleGuard.isEnabled(plugin, Modules.COMMAND_LOG)) {
            return;
        }

        // Get player's rank
        String playerRank = plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId());

        // Check if the command should be ignored based on the blacklist
        for (String blacklistedCommand : config.events().getCommandLogBlacklist()) {
            // Matching is a case-sensitive prefix test, so blacklisting "msg" also skips
            // "/msgtoggle".
            if (command.startsWith("/" + blacklistedCommand)) {
                return; // Ignore this command
            }
        }

        // Build embed if configured
        EmbedBuilder embedBuilder = null;
        if (config.events().getCommandLogType() == SharedConfigTypes.ChatSyncType.EMBED) {
            PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
                    .player(player)
                    .custom("command", command)
                    .custom("rank", playerRank);
            embedBuilder = plugin.getCore().getEmbedsManager().buildEmbed(config.events().getCommandLogEmbed(), context);
        }

        // Send message based on type
        switch (config.events().getCommandLogType()) {
            case WEBHOOK:
                String webhookUrl = webhookManager.getWebhookUrlCached(channelID);
                if (webhookUrl != null) {
                    // Use player webhook with player's name and head
                    String formattedMessage = placeholderEngine.builder()
                            .player(player)
                            .custom("message", command)
                            .custom("command", command)
                            .custom("rank", playerRank)
                            .replace(config.messages().getWebhookMessageFormat());

                    String webhookUsername = placeholderEngine.builder()
                            .player(player)
                            .custom("rank", playerRank)
                            .replace(config.messages().getWebhookNameFormat());

                    plugin.getCore().getDiscordBot().createPlayerWebhook(
                        webhookUrl,
                        player,
                        formattedMessage,
                        webhookUsername,
                        config.events().getCommandLogWebhookProfilePicture(),
                        config.events().isCommandLogUseSkinsRestorer()
                    );
                } else {
                    plugin.getCore().getLoggingManager().log("No webhook configured for command log, creating one...");
                    webhookManager.getWebhookUrl(channelID).thenAccept(url -> {
                        if (url != null) {
                            plugin.getCore().getLoggingManager().log("Webhook created for channel " + channelID);
                        }
                    });

                    String formattedMessage = placeholderEngine.builder()
                            .player(player)
                            .custom("command", command)
                            .custom("rank", playerRank)
                            .replace(config.messages().getCommandLogFormat());
                    plugin.getCore().getDiscordBot().sendMessageAsync(channelID, formattedMessage);
                }
                break;

            case TEXT:
                String formattedMessage = placeholderEngine.builder()
                        .player(player)
                        .custom("command", command)
                        .custom("rank", playerRank)
                        .replace(config.messages().getCommandLogFormat());
                plugin.getCore().getDiscordBot().sendMessageAsync(channelID, formattedMessage);
                break;

            case EMBED:
                // embedBuilder is non-null here because it is built whenever the command log type
                // is EMBED.
                plugin.getCore().getDiscordBot().sendMessageAsync(channelID, embedBuilder.build());
                break;
        }
    }
}
