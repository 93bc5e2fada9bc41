package me.nordavio.discordsynthesis.core.util;

import java.awt.Color;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.MessageEmbed;

/**
 * Fluent builder for creating messages and embeds.
 */
public class MessageBuilder {

    /**
     * Each builder holds its own plugin handle and config reader; the builder keeps mutable state,
     * so one instance should not be shared between threads or reused for unrelated messages.
     */
    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    private final Map<String, String> placeholders;

    private String text;
    private String title;
    private String description;
    private boolean usePrefix;
    private Color color;
    private boolean addTimestamp;
    private String thumbnailUrl;
    private String footerText;
    private final List<EmbedField> fields;

    // Interactive component builders
    private String hoverText;
    private String clickCommand;
    private String clickUrl;
    private String clickCommandSuggestion;

    // Segment state
    private final List<TextSegment> segments;
    private boolean useSegments;
    private boolean prefixAllSegments;
    private boolean nextSegmentSkipPrefix;

    /**
     * Creates a new MessageBuilder instance.
     *
     * @param plugin IDiscordSynthesis implementation instance
     */
    private MessageBuilder(final IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.placeholders = new HashMap<>();
        this.fields = new ArrayList<>();
        this.segments = new ArrayList<>();
        // Text messages get the configured prefix unless prefix(false) is called; segments and
        // embeds read this flag differently.
        this.usePrefix = true;
        this.addTimestamp = false;
        this.useSegments = false;
        this.prefixAllSegments = false;
        this.nextSegmentSkipPrefix = false;
    }

    /**
     * Creates a new MessageBuilder instance.
     *
     * @param synthesis IDiscordSynthesis implementation instance
     * @return MessageBuilder instance
     */
    public static MessageBuilder create(final IDiscordSynthesis synthesis) {
        return new MessageBuilder(synthesis);
    }

    /**
     * Sets the main text content.
     *
     * @param text The text content
     * @return This builder instance
     */
    public MessageBuilder text(final String text) {
        this.text = text;
        return this;
    }

    /**
     * Sets the embed title.
     *
     * @param title The embed title
     * @return This builder instance
     */
    public MessageBuilder title(final String title) {
        this.title = title;
        return this;
    }

    /**
     * Sets the embed description.
     *
     * @param description The embed description
     * @return This builder instance
     */
    public MessageBuilder description(final String description) {
        this.description = description;
        return this;
    }

    /**
     * Adds a field to the embed.
     *
     * @param name Field name
     * @param value Field value
     * @param inline Whether the field is inline
     * @return This builder instance
     */
    public MessageBuilder field(final String name, final String value, final boolean inline) {
        this.fields.add(new EmbedField(name, value, inline));
        return this;
    }

    /**
     * Sets the embed color.
     *
     * @param color The embed color
     * @return This builder instance
     */
    public MessageBuilder color(final Color color) {
        this.color = color;
        return this;
    }

    /**
     * Enables or disables prefix for text messages.
     *
     * @param usePrefix Whether to use prefix
     * @return This builder instance
     */
    public MessageBuilder prefix(final boolean usePrefix) {
        this.usePrefix = usePrefix;
        return this;
    }

    /**
     * Enables prefix for all segments in a multi-part message.
     *
     * <p>
     * When set, every segment will be prefixed with the configured prefix,
     * similar to regular prefix messages. Use
     * {@link #skipPrefix()} before {@link #appendSegment(String)} to exclude
     * individual segments from prefixing.</p>
     *
     * @return This builder instance
     */
    public MessageBuilder prefixAllSegments() {
        // Turning on per-segment prefixing also forces usePrefix on, so a prior prefix(false) is
        // overridden.
        this.usePrefix = true;
        this.prefixAllSegments = true;
        return this;
    }

    /**
     * Skips prefixing the next segment to be added.
     *
     * <p>
     * Call this immediately before {@link #appendSegment(String)} to exclude
     * that specific segment from receiving the prefix when
     * {@link #prefixAllSegments()} is enabled. Has no effect if
     * {@code prefixAllSegments()} is not enabled.</p>
     *
     * @return This builder instance
     */
    public MessageBuilder skipPrefix() {
        // This flag is read and reset only by appendSegment, so it applies to exactly one
        // following segment.
        this.nextSegmentSkipPrefix = true;
        return this;
    }

    /**
     * Adds current timestamp to the message.
     *
     * @return This builder instance
     */
    public MessageBuilder timestamp() {
        this.addTimestamp = true;
        return this;
    }

    /**
     * Sets the thumbnail URL for the embed.
     *
     * @param thumbnailUrl The thumbnail URL
     * @return This builder instance
     */
    public MessageBuilder thumbnail(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    /**
     * Sets the footer text for the embed.
     *
     * @param footerText The footer text
     * @return This builder instance
     */
    public MessageBuilder footer(final String footerText) {
        this.footerText = footerText;
        return this;
    }

    /**
     * Adds a hover text to the message.
     *
     * @param hoverText The hover text to display
     * @return This builder instance
     */
    public MessageBuilder hover(final String hoverText) {
        this.hoverText = hoverText;
        return this;
    }

    /**
     * Adds a text segment with optional hover and click events to
     * the current position. This allows building messages with different
     * interactive parts.
     *
     * <p>
     * You can add multiple segments by chaining calls to
     * {@code appendSegment()} and set different hover/click for each:
     * <pre>{@code
     * MessageBuilder.create(plugin)
     *     .hover("First hover")
     *     .appendSegment("Click me")
     *     .hover("Second hover")
     *     .appendSegment(" or me!")
     *     .sendTo(player);
     * }</pre>
     * </p>
     *
     * @param text The text for this segment
     * @return This builder instance
     */
    public MessageBuilder appendSegment(final String text) {
        // Once any segment is added, buildComponent ignores text and uses only the segment list.
        this.useSegments = true;

        final TextSegment segment = new TextSegment();
        segment.text = text;
        // Hover and click settings are copied from the pending fields, so they must be set before
        // the appendSegment call they belong to.
        segment.hoverText = this.hoverText;
        segment.clickCommand = this.clickCommand;
        segment.clickCommandSuggestion = this.clickCommandSuggestion;
        segment.clickUrl = this.clickUrl;
        segment.skipPrefix = this.nextSegmentSkipPrefix;

        this.segments.add(segment);

        // Clear individual properties after adding segment
        this.hoverText = null;
        this.clickCommand = null;
        this.clickCommandSuggestion = null;
        this.clickUrl = null;
        this.nextSegmentSkipPrefix = false;

        return this;
    }

    /**
     * Sets a command to execute when the message is clicked.
     *
     * <p>
     * When a player clicks the text/message, Minecraft will execute this
     * command on their behalf.</p>
     *
     * <p>
     * This works for both simple messages and multi-segment messages.</p>
     *
     * @param command The command to execute
     * @return This builder instance
     */
    public MessageBuilder clickCommand(final String command) {
        this.clickCommand = command;
        return this;
    }

    /**
     * Sets a command suggestion that appears in the player's chat box. The text
     * will be inserted into the player's chat input (but is not executed).
     *
     * @param command The command to suggest
     * @return This builder instance
     */
    public MessageBuilder clickCommandSuggestion(final String command) {
        this.clickCommandSuggestion = command;
        return this;
    }

    /**
     * Sets a URL to open when the message is clicked.
     *
     * <p>
     * When a player clicks the text, their browser will open the specified URL.
     * Works for both simple messages and multi-segment messages.</p>
     *
     * @param url The URL to open
     * @return This builder instance
     */
    public MessageBuilder clickUrl(final String url) {
        this.clickUrl = url;
        return this;
    }

    /**
     * Adds a placeholder replacement.
     *
     * @param placeholder The placeholder to replace
     * @param value The value to replace with
     * @return This builder instance
     */
    public MessageBuilder placeholder(final String placeholder, final String value) {
        this.placeholders.put(placeholder, value);
        return this;
    }

    /**
     * Adds multiple placeholder replacements.
     *
     * @param placeholders placeholders and values (key1, value1, key2,
     * value2, ...)
     * @return This builder instance
     */
    public MessageBuilder placeholders(final String... placeholders) {
        // Pairs are read two at a time; with an odd count the last key has no value and is
        // ignored, e.g. ("a","1","b") stores only a.
        for (int i = 0; i < placeholders.length - 1; i += 2) {
            this.placeholders.put(placeholders[i], placeholders[i + 1]);
        }
        return this;
    }

    /**
     * Applies placeholder replacements to a string.
     */
    private String applyPlaceholders(final String input) {
        // Null becomes an empty string so callers can pass optional fields without checking.
        if (input == null) {
            return "";
        }

        String output = input;
        // Replacements run in HashMap order, so if one placeholder's value contains another key
        // the result can depend on that order.
        for (final Map.Entry<String, String> entry : this.placeholders.entrySet()) {
            // Uses literal replace, not regex, so keys may contain characters such as $ or braces.
            output = output.replace(entry.getKey(), entry.getValue());
        }
        return output;
    }

    /**
     * Builds and returns the formatted message as plain text.
     *
     * @return Formatted message string
     */
    public String build() {
        // Plain text always goes through formatMessage, which applies the prefix when usePrefix is
        // set.
        String content = this.applyPlaceholders(this.text != null ? this.text : "");
        return this.config.formatMessage(content, this.usePrefix);
    }

    /**
     * Builds and returns a Chat Component with interactive features.
     *
     * @return Built Generic Component
     */
    public DSChatComponent buildComponent() {
        // If using segments, build a component with multiple parts
        if (this.useSegments && !this.segments.isEmpty()) {
            // Create base component that will hold all segments
            // The base content will be empty since all text is in extras
            DSChatComponent baseComponent = this.plugin.buildComponent();
            // The parent is empty and every visible part is added as an extra, so the parts keep
            // separate hover and click events.
            baseComponent.setContent("");

            // Build prefix if exists
            String prefix = this.usePrefix ? this.config.getPrefix() : "";
            boolean hasPrefix = !prefix.isEmpty();

            // Add prefix as a simple component (only if not prefixing all segments)
            if (hasPrefix && !this.prefixAllSegments) {
                DSChatComponent prefixComponent = this.plugin.buildComponent();
                prefixComponent.setContent(this.plugin.colorCode(prefix));
                baseComponent.addExtra(prefixComponent);
            }

            // Add each segment as an extra with its own interactive features
            for (final TextSegment segment : this.segments) {
                DSChatComponent segmentComponent = this.plugin.buildComponent();

                // Apply hover to this segment
                if (segment.hoverText != null) {
                    segmentComponent.setHover(this.plugin.colorCode(this.applyPlaceholders(segment.hoverText)));
                }

                // Apply click command to this segment
                if (segment.clickCommand != null) {
                    segmentComponent.setClickCommand(this.applyPlaceholders(segment.clickCommand));
                } else if (segment.clickUrl != null) {
                    segmentComponent.setClickURL(this.applyPlaceholders(segment.clickUrl));
                }

                // Apply click command suggestion to this segment
                if (segment.clickCommandSuggestion != null) {
                    segmentComponent.setClickCommandSuggestion(this.applyPlaceholders(segment.clickCommandSuggestion));
                }

                // Set the segment content (with color codes)
                String content = this.applyPlaceholders(segment.text);

                // Add prefix to this segment if prefixAllSegments is enabled and segment doesn't skip it
                if (this.prefixAllSegments && hasPrefix && !segment.skipPrefix) {
                    content = prefix + content;
                }

                // Color codes are translated after prefix and placeholders are joined, so codes
                // inside placeholder values are also translated.
                segmentComponent.setContent(this.plugin.colorCode(content));

                baseComponent.addExtra(segmentComponent);
            }

            return baseComponent;
        }

        // Simple component without segments
        DSChatComponent baseComponent = this.plugin.buildComponent();

        String content = this.applyPlaceholders(this.text != null ? this.text : "");
        // Without segments, text and the pending hover and click fields form one component.
        baseComponent.setContent(this.config.formatMessage(content, this.usePrefix));

        // Apply hover if set
        if (this.hoverText != null) {
            // Hover text is formatted without the prefix.
            baseComponent.setHover(this.config.formatMessage(this.applyPlaceholders(this.hoverText), false));
        }

        // Apply click command if set
        if (this.clickCommand != null) {
            baseComponent.setClickCommand(this.applyPlaceholders(this.clickCommand));
        } else if (this.clickUrl != null) {
            baseComponent.setClickURL(this.applyPlaceholders(this.clickUrl));
        }

        // Apply click command suggestion if set
        if (this.clickCommandSuggestion != null) {
            baseComponent.setClickCommandSuggestion(this.applyPlaceholders(this.clickCommandSuggestion));
        }

        return baseComponent;
    }

    /**
     * Builds and returns a JDA MessageEmbed.
     *
     * @return MessageEmbed instance
     */
    @Deprecated
    public MessageEmbed buildEmbed() {
        final EmbedBuilder embed = new EmbedBuilder();

        if (this.title != null) {
            embed.setTitle(this.applyPlaceholders(this.title));
        }

        // description takes precedence; text is used as the embed body only when no description
        // was set.
        if (this.description != null) {
            embed.setDescription(this.applyPlaceholders(this.description));
        } else if (this.text != null) {
            embed.setDescription(this.applyPlaceholders(this.text));
        }

        if (this.color != null) {
            embed.setColor(this.color);
        }

        if (this.addTimestamp) {
            // The timestamp is taken at build time, not when timestamp() was called.
            embed.setTimestamp(Instant.now());
        }

        if (this.thumbnailUrl != null) {
            // Thumbnail URL is used as given, without placeholder replacement.
            embed.setThumbnail(this.thumbnailUrl);
        }

        if (this.footerText != null) {
            embed.setFooter(this.applyPlaceholders(this.footerText));
        }

        for (final EmbedField field : this.fields) {
            embed.addField(
                    this.applyPlaceholders(field.name),
                    this.applyPlaceholders(field.value),
                    field.inline
            );
        }

        return embed.build();
    }

    /**
     * Sends the message to a player.
     *
     * @param player IDSPlayer handle
     */
    public void sendTo(final IDSPlayer player) {
        // Each send builds a fresh component, so a builder can be sent repeatedly with its current
        // state.
        this.buildComponent().send(player);
    }

    /**
     * Sends the message to multiple players.
     *
     * @param players IDSPlayer handles
     */
    public void sendTo(final IDSPlayer... players) {
        for (final IDSPlayer player : players) {
            this.sendTo(player);
        }
    }

    /**
     * Broadcasts the message to all online players.
     */
    public void broadcast() {
        // The callback returns null because executeOnOnlinePlayers takes a function with a return
        // value that is not used here.
        this.plugin.executeOnOnlinePlayers((player) -> {
            this.sendTo(player);
            return null;
        });
    }

    /**
     * Broadcasts the message to players with a specific permission.
     *
     * @param permission Permission to check
     */
    public void broadcast(final String permission) {
        this.plugin.executeOnOnlinePlayers((player) -> {
            // Permission is checked per online player at send time; players lacking it are skipped
            // silently.
            if (PermissionGuard.hasPermission(this.plugin, player, permission)) {
                this.sendTo(player);
            }
            return null;
        });
    }

    /**
     * Color presets for common message types.
     */
    public static class Colors {

        public static final Color SUCCESS = new Color(0, 255, 0);
        public static final Color ERROR = new Color(255, 0, 0);
        public static final Color WARNING = new Color(255, 165, 0);
        public static final Color INFO = new Color(0, 149, 255);
        /**
         * These two presets are given as packed RGB integers rather than separate channels.
         */
        public static final Color LINK = new Color(0X5865F2);
        public static final Color UNLINK = new Color(0xED4245);
    }

    /**
     * Internal class representing an embed field.
     */
    private static class EmbedField {

        String name;
        String value;
        boolean inline;

        EmbedField(final String name, final String value, final boolean inline) {
            this.name = name;
            this.value = value;
            this.inline = inline;
        }
    }

    /**
     * Internal class representing a text segment with interactive features.
     */
    private static class TextSegment {

        String text;
        String hoverText;
        String clickCommand;
        String clickCommandSuggestion;
        String clickUrl;
        boolean skipPrefix;
    }
}
