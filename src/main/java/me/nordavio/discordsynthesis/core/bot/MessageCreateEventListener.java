package me.nordavio.discordsynthesis.core.bot;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.MinecraftColor;
import me.nordavio.discordsynthesis.core.api.events.DiscordMessageReceivedEvent;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.managers.ConsoleCommandManager;
import me.nordavio.discordsynthesis.core.util.EmojiTranslator;
import me.nordavio.discordsynthesis.core.util.MarkdownTranslator;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.emoji.CustomEmoji;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

/**
 * Relays Discord messages into Minecraft chat, updates reward stats and runs console-channel
 * commands.
 */
public class MessageCreateEventListener extends ListenerAdapter {

    private IDiscordSynthesis main;
    /**
     * Maps a Discord user ID to the millisecond time of their last relayed message; entries are
     * never removed.
     */
    public HashMap<String, Long> coolDowns = new HashMap<>();
    private MarkdownTranslator markdownTranslator;

    public MessageCreateEventListener(IDiscordSynthesis main) {
        this.main = main;
        this.markdownTranslator = new MarkdownTranslator(main);
    }

    /**
     * Get the nearest Minecraft color for a Discord color
     *
     * @param discordColor The Discord color
     * @return The corresponding Minecraft color
     */
    private MinecraftColor getNearestMinecraftColor(Color discordColor) {
        // A null colour falls back to white, which is also the default for users without roles.
        if (discordColor == null)
            return MinecraftColor.WHITE;

        // Calculate distances between discordColor and each MinecraftColor

        int r = discordColor.getRed();
        int g = discordColor.getGreen();
        int b = discordColor.getBlue();

        MinecraftColor closestColor = null;
        double minDistance = Double.MAX_VALUE;

        for (MinecraftColor mcColor : MinecraftColor.values()) {
            int MCr = mcColor.getR();
            int MCg = mcColor.getG();
            int MCb = mcColor.getB();

            // Plain Euclidean RGB distance; on a tie the first enum constant wins, because the
            // comparison is strict.
            double distance = Math.sqrt(Math.pow(MCr - r, 2) + Math.pow(MCg - g, 2) + Math.pow(MCb - b, 2));
            if (distance < minDistance) {
                minDistance = distance;
                closestColor = mcColor;
            }
        }

        return closestColor;
    }

    /**
     * Format file size in human-readable format
     *
     * @param size File size in bytes
     * @return Formatted file size string
     */
    private String formatFileSize(long size) {
        // Below 1024 bytes, exp would be 0 and charAt(-1) would throw, so small sizes return
        // early.
        if (size < 1024) return size + " B";
        // Example: 1,572,864 bytes gives exp 2, so the unit is M and the output is "1.5 MB".
        int exp = (int) (Math.log(size) / Math.log(1024.0));
        String unit = "" + "KMGTPE".charAt(exp - 1);
        return String.format("%.1f %sB", size / Math.pow(1024.0, exp), unit);
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        Message message = event.getMessage();
        User author = event.getAuthor();
        String channelId = event.getChannel().getId();

        // Ignore our own bot's messages
        // Decide whether to ignore messages from other bots based on config option
        if (author.isBot()) {
            // Always ignore our own messages
            if (author.getId().equals(event.getJDA().getSelfUser().getId()))
                return;

            // Ignore other bot messages if config doesn't allow syncing other bots
            if (!main.getCore().getConfigurationService().getCoreConfig().getSyncBotMessages())
                return;
        }

        // If this is a webhook message that we didn't create, it's from an external source
        if (message.isWebhookMessage()) {
            String webhookId = message.getAuthor().getId();

            // Check if this is one of our plugin's webhooks by comparing webhook IDs
            boolean isOurWebhook = main.getCore().getManagerRegistry().getWebhookManager()
                    .map(wm -> wm.isOurWebhook(webhookId))
                    .orElse(false);

            if (isOurWebhook) {
                main.getCore().getLoggingManager().log("Message from plugin webhook - ignoring to prevent loops");
                return; // Skip webhooks created by this plugin instance
            }

            // Log that we're processing a webhook message
            main.getCore().getLoggingManager().log("Webhook message from external source: " + author.getName() + " - processing");
        }

        // Reward the player if the message has not been made by a bot
        if (!author.isBot() && ModuleGuard.isEnabled(main, Modules.REWARDS)) {
            // Get the player linked by Discord
            String playerUUID = main.getCore().getDatabase().getPlayerUUIDFromDiscordID(author.getId());

            // If there is a linked player
            if (!playerUUID.isEmpty()) {
                // Update the message stats
                main.getCore().getRewardsManager().onMessageSent(playerUUID, channelId);
            }
        }

        // Handle chat sync
        if (channelId.equals(main.getCore().getConfigurationService().getChannelsConfig().getChannels().chatSync())) {
            // Log chat sync activity
            main.getCore().getLoggingManager().log("Message in chat sync channel from: " + author.getName() + ", content: " + message.getContentRaw());

            // Only handle chat sync if module is enabled and not paused
            if (ModuleGuard.isEnabled(main, Modules.CHAT_SYNC) && !main.getCore().getManagerRegistry().getPauseManager()
                    .map(pauseManager -> pauseManager.isPaused(Modules.CHAT_SYNC)).orElse(false)) {
                // Fire the DiscordMessageReceivedEvent
                DiscordMessageReceivedEvent discordMessageEvent = new DiscordMessageReceivedEvent(
                        message,
                        event.getMember(),
                        event.getChannel().asTextChannel()
                );

                // Call the event so other plugins can listen for it
                main.getCore().getApiManager().callEvent(discordMessageEvent);

                // If the event was cancelled by a listener, don't process the message
                if (discordMessageEvent.isCancelled()) {
                    main.getCore().getLoggingManager().log("Discord message cancelled by API listener for " + author.getName());
                    return;
                }

                // Check the chat sync cooldown - only if not a bot
                if (!author.isBot()) {
                    int cooldown = main.getCore().getConfigurationService().getChatSyncConfig().getCooldown();
                    // A cooldown of 0 turns the check off, and users not yet in the map always
                    // pass.
                    if (cooldown != 0 && coolDowns.containsKey(author.getId())) {
                        // Seconds left until the user may send again
                        long remaining = coolDowns.get(author.getId()) / 1000L + cooldown - System.currentTimeMillis() / 1000L;
                        if (remaining > 0L) {
                            event.getChannel().sendMessage("You cannot use Chat Sync for another " + remaining + " seconds.").queue();
                            return;
                        }
                    }
                }

                // If the message size is too large to fit into a Minecraft chat message
                if (message.getContentRaw().length() > main.getCore().getConfigurationService().getChatSyncConfig().getMaxCharacters()) {
                    // Tell the user the message is too long to send
                    event.getChannel().sendMessage("Too many characters!").queue();
                    return;
                }

                // Compile the message starting with the content
                String messageString = message.getContentRaw();

                // Turn the emojis into a text version, ie <:emoji_name:emoji_id> → :emoji_name:
                for (CustomEmoji emoji : message.getMentions().getCustomEmojis()) {
                    // replaceAll treats the mention as a regex; any special characters in it would
                    // be read as pattern syntax.
                    messageString = messageString.replaceAll(emoji.getAsMention(), ":" + emoji.getName() + ":");
                }

                // Apply markdown translation if enabled; before the emoji pass, whose shortcodes' underscores it would read as italics
                if (main.getCore().getConfigurationService().getChatSyncConfig().isTranslateMarkdown() && main.getCore().getConfigurationService().getChatSyncConfig().isDiscordToMinecraftMarkdown()) {
                    messageString = markdownTranslator.discordToMinecraft(messageString);
                }

                // Apply emoji translation if markdown translation is enabled
                if (main.getCore().getConfigurationService().getChatSyncConfig().isTranslateMarkdown()) {
                    String emojiMode = main.getCore().getConfigurationService().getChatSyncConfig().getEmojiMode();
                    messageString = EmojiTranslator.discordToMinecraft(messageString, emojiMode);
                }

                // Apply Discord mention translation if enabled (convert Discord mentions to usernames)
                if (main.getCore().getConfigurationService().getChatSyncConfig().isTranslateMentions() && main.getCore().getConfigurationService().getChatSyncConfig().isDiscordToMinecraftMentions()) {
                    // Runs after the markdown pass, so mention text in the result is not
                    // reinterpreted as Markdown.
                    messageString = markdownTranslator.convertDiscordMentionsToMinecraft(messageString, message);
                }

                // Check for reply support
                String replyFormat = "";
                boolean isReply = false;
                String replyPreview = "";

                if (main.getCore().getConfigurationService().getChatSyncConfig().isEnableReplySupport() &&
                        message.getReferencedMessage() != null) {
                    isReply = true;
                    Message repliedMessage = message.getReferencedMessage();
                    String repliedAuthor = repliedMessage.getAuthor().getName();
                    if (repliedMessage.getMember() != null) {
                        repliedAuthor = repliedMessage.getMember().getEffectiveName();
                    }

                    String repliedContent = repliedMessage.getContentRaw();
                    // Replies are shortened to 200 characters plus "..." for the hover preview.
                    if (repliedContent.length() > 200) {
                        repliedContent = repliedContent.substring(0, 200) + "...";
                    }
                    replyPreview = repliedContent;

                    replyFormat = main.getCore().getMessagesConfig().getReplyPrefix()
                            .replace("%user%", repliedAuthor);
                    replyFormat = main.colorCode(replyFormat);
                }

                // Build the final feed message
                Member member = event.getMember();
                String displayName = member != null ? member.getEffectiveName() : author.getName();
                // A discriminator of "0" means the account has none, so the "#" suffix is left
                // out.
                String userDiscriminator = author.getDiscriminator().equals("0") ? "" : "#" + author.getDiscriminator();

                // fullMessage is used only for the console log; players get the segmented
                // MessageBuilder output.
                String fullMessage = replyFormat + main.getCore().getMessagesConfig().getDiscordChatFormat()
                        .replace("%displayname%", displayName)
                        .replace("%user%", author.getName())
                        .replace("%message%", messageString);

                // If the role placeholder is used, make sure it is parsed
                if (member != null && event.isFromGuild()) {
                    // Get the first role (if one exists)
                    List<Role> roles = member.getRoles();
                    // Only the first listed role is used for the role name and colour.
                    Role role = roles.isEmpty() ? null : roles.get(0);

                    // Replace the role placeholder with the role name
                    fullMessage = fullMessage.replace("%role%", role != null ? role.getName() : "");
                    // Replace the role colour placeholder with the role's colour in Minecraft formatting
                    fullMessage = fullMessage.replace("%role_color%", role != null ? getNearestMinecraftColor(role.getColor()).getColorCode() : "");
                    // Replace the user discriminator placeholder with the user's discriminator
                    fullMessage = fullMessage.replace("%id%", userDiscriminator);
                } else {
                    // If the role placeholder is used, make sure it is parsed
                    // Replace the role placeholder with the role name
                    fullMessage = fullMessage.replace("%role%", "");
                    // Replace the role colour placeholder with the role's colour in Minecraft formatting
                    fullMessage = fullMessage.replace("%role_color%", getNearestMinecraftColor(null).getColorCode());
                    // Replace the user discriminator placeholder with the user's discriminator
                    fullMessage = fullMessage.replace("%id%", userDiscriminator);
                }

                // Use MessageBuilder for proper color handling
                MessageBuilder messageBuilder = MessageBuilder.create(main).prefix(false);

                if (isReply) {
                    String hoverText = "&7Replying to:\n&f" + replyPreview;
                    messageBuilder.hover(hoverText).appendSegment(replyFormat);
                }

                // Parse the format string to separate the role part from the username+message part
                String fullFormat = main.getCore().getMessagesConfig().getDiscordChatFormat();
                // The format is split at the name placeholder; the text before it becomes the role
                // prefix. If neither placeholder is present, both parts stay empty and only the
                // name is shown.
                int displayNameIndex = fullFormat.indexOf("%displayname%");
                int userIndex = fullFormat.indexOf("%user%");

                String rolePart = "";
                String nameAndMessagePart = "";

                if (displayNameIndex >= 0) {
                    rolePart = fullFormat.substring(0, displayNameIndex);
                    // Only the first placeholder is consumed; the other placeholders in either part
                    // are replaced below.
                    nameAndMessagePart = fullFormat.substring(displayNameIndex + "%displayname%".length());
                } else if (userIndex >= 0) {
                    rolePart = fullFormat.substring(0, userIndex);
                    nameAndMessagePart = fullFormat.substring(userIndex + "%user%".length());
                }

                // Process role placeholders
                if (member != null && event.isFromGuild() && !member.getRoles().isEmpty()) {
                    Role role = member.getRoles().get(0);
                    String minecraftColor = getNearestMinecraftColor(role.getColor()).getColorCode();
                    rolePart = rolePart.replace("%role%", role.getName());
                    rolePart = rolePart.replace("%role_color%", minecraftColor);
                    nameAndMessagePart = nameAndMessagePart.replace("%role%", role.getName()).replace("%role_color%", minecraftColor);
                } else {
                    // Users without Discord roles get the default colour
                    String defaultDiscordColor = getNearestMinecraftColor(null).getColorCode();
                    rolePart = rolePart.replace("%role%", "");
                    rolePart = rolePart.replace("%role_color%", defaultDiscordColor);
                    nameAndMessagePart = nameAndMessagePart.replace("%role%", "").replace("%role_color%", defaultDiscordColor);
                }

                rolePart = rolePart.replace("%id%", userDiscriminator).replace("%user%", author.getName());

                // Process name and message placeholders; %message% last, so the message's own text
                // is left as written
                nameAndMessagePart = nameAndMessagePart.replace("%id%", userDiscriminator).replace("%user%", author.getName())
                        .replace("%message%", messageString);

                // Build the name part
                String finalNamePart = rolePart + displayName;

                // Set hover text based on link status
                if (!author.isBot()) {
                    // A second database lookup per message, separate from the rewards lookup
                    // above.
                    String playerUUID = main.getCore().getDatabase().getPlayerUUIDFromDiscordID(author.getId());
                    Boolean isLinked = !playerUUID.isEmpty();

                    if (isLinked) {
                        List<String> userGroups = main.getCore().getDatabase().getPlayerGroups(playerUUID);
                        // Takes the first group from the database; "&aN/A" is shown when the list
                        // is empty.
                        String topRole = userGroups.isEmpty() ? "&aN/A" : userGroups.get(0);

                        String hover = "&aMinecraft Rank: &6" + topRole;
                        messageBuilder.hover(hover);
                    } else {
                        messageBuilder.hover("&cNot Linked");
                    }
                }

                messageBuilder.appendSegment(finalNamePart);

                if (!nameAndMessagePart.isEmpty()) {
                    messageBuilder.appendSegment(nameAndMessagePart);
                }

                // Send the message to online players
                messageBuilder.broadcast();

                // Also log to console
                main.logConsole(main.stripColors(fullMessage));

                // If the user is not a bot
                if (!author.isBot()) {
                    // Start their cooldown
                    coolDowns.put(author.getId(), System.currentTimeMillis());
                }

                // If there are attachments in the message, log them
                if (!message.getAttachments().isEmpty()) {
                    for (Message.Attachment attachment : message.getAttachments()) {
                        // Format file size
                        String sizeInfo = formatFileSize(attachment.getSize());

                        // Create attachment message with beautified tooltip
                        MessageBuilder.create(main).prefix(false)
                                .text("&7[&bAttachment&7] ")
                                .text("&e" + attachment.getFileName())
                                .hover("&7Click to open in browser\n&7Type: " + attachment.getContentType() + "\n&7Size: " + sizeInfo)
                                .clickUrl(attachment.getUrl())
                                .broadcast();
                    }
                }

                // Find if any mentions are in the message and if so, notify them
                if (message.getContentRaw().contains("@")) {
                    // Uses the raw content split on whitespace; the name is everything after the
                    // last "@" in each word.
                    String[] msgArray = message.getContentRaw().trim().split("\\s+");
                    for (String word : msgArray) {
                        if (word.contains("@")) {
                            String username = word.substring(word.lastIndexOf("@") + 1);

                            // If the player is online
                            if (main.isOnline(username)) {
                                IDSPlayer p = main.getPlayer(username);

                                // Send a message to say they were mentioned
                                MessageBuilder.create(main)
                                        .text(main.getCore().getMessagesConfig().getMentionNotification())
                                        .placeholder("%name%", displayName)
                                        .sendTo(p);

                                // Play a sound
                                p.playMentionSound();
                            }
                        }
                    }
                }
            }
        }

        // Run console commands sent in the console channel
        if (ModuleGuard.isEnabled(main, Modules.CONSOLE) && channelId.equals(main.getCore().getConfigurationService().getChannelsConfig().getChannels().console())) {
            // Execute the console command
            ConsoleCommandManager mgr = main.getCore().getManagerRegistry().getConsoleCommandManager();
            // The console manager may be absent; then the command is silently ignored.
            if (mgr != null) {
                mgr.executeConsoleCommand(event.getAuthor(), message.getContentRaw(), event.getChannel().asTextChannel());
            }
        }
    }
}
