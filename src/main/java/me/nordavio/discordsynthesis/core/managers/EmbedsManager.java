package me.nordavio.discordsynthesis.core.managers;

import java.awt.Color;
import java.time.Instant;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

import net.dv8tion.jda.api.EmbedBuilder;

/**
 * Manages embed creation and placeholder resolution.
 * <p>
 * All public build methods delegate to the shared {@link PlaceholderEngine}
 * instance obtained from the core's manager registry.
 */
public class EmbedsManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private PlaceholderEngine placeholderEngine;

    public EmbedsManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        // require() is called here rather than in the constructor, so the PlaceholderEngine must
        // be registered before initialize runs; build methods used before initialize have no
        // engine.
        this.placeholderEngine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);
    }

    @Override
    public void shutdown() {
        // No resources to release.
    }

    @Override
    public void reload() {
        // Placeholder engine is shared and needs no refresh.
    }

    // ── Primary build API ─────────────────────────────────────────────────────

    /**
     * Build an {@link EmbedBuilder} from an {@link SharedConfigTypes.Embed}
     * definition, resolving every placeholder using the supplied {@link PlaceholderEngine.Context}.
     *
     * <p>This is the canonical build method. All other overloads delegate here.</p>
     *
     * @param embed   the embed definition
     * @param context a pre-populated resolution context
     * @return a ready-to-use {@link EmbedBuilder}
     */
    public EmbedBuilder buildEmbed(SharedConfigTypes.Embed embed, PlaceholderEngine.Context context) {
        EmbedBuilder builder = new EmbedBuilder();

        // Title
        String title = resolve(embed.title(), context);
        if (isNotEmpty(title)) builder.setTitle(title);

        // Description
        String description = resolve(embed.description(), context);
        if (isNotEmpty(description)) builder.setDescription(description);

        // Colour
        builder.setColor(new Color(embed.R(), embed.G(), embed.B()));

        // Thumbnail
        String thumbnailUrl = resolve(embed.thumbnailUrl(), context);
        if (isNotEmpty(thumbnailUrl)) builder.setThumbnail(thumbnailUrl);

        // Image
        String imageUrl = resolve(embed.imageUrl(), context);
        if (isNotEmpty(imageUrl)) builder.setImage(imageUrl);

        // Author
        String author = resolve(embed.author(), context);
        if (isNotEmpty(author)) {
            // The author URL and icon are only resolved when the author name is non-blank, since
            // Discord shows them only alongside a name.
            String authorUrl = resolve(embed.authorUrl(), context);
            String authorIconUrl = resolve(embed.authorIconUrl(), context);
            builder.setAuthor(author,
                    isNotEmpty(authorUrl) ? authorUrl : null,
                    isNotEmpty(authorIconUrl) ? authorIconUrl : null);
        }

        // Footer
        String footer = resolve(embed.footer(), context);
        if (isNotEmpty(footer)) {
            String footerImageUrl = resolve(embed.footerImageUrl(), context);
            // A blank footer image resolves to null so the footer is sent without an icon instead
            // of with an empty URL.
            builder.setFooter(footer, isNotEmpty(footerImageUrl) ? footerImageUrl : null);
        }

        // Timestamp
        if (embed.timestamp()) builder.setTimestamp(Instant.now());

        // Fields
        if (embed.fields() != null) {
            for (SharedConfigTypes.EmbedField field : embed.fields()) {
                String name = resolve(field.getName(), context);
                String value = resolve(field.getValue(), context);
                // A zero-width space replaces blank names and values because Discord rejects empty
                // field text; the field still takes up its slot in the layout.
                builder.addField(
                        isNotEmpty(name) ? name : "\u200b",
                        isNotEmpty(value) ? value : "\u200b",
                        field.isInline()
                );
            }
        }

        return builder;
    }

    /**
     * Build an embed resolving placeholders for a specific player and an
     * extra-vars map.
     *
     * @param embed   the embed definition
     * @param player  player context
     * @param extras  ad-hoc variables
     * @return a ready-to-use {@link EmbedBuilder}
     */
    public EmbedBuilder buildEmbed(SharedConfigTypes.Embed embed, IDSPlayer player, Map<String, String> extras) {
        PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
                .player(player)
                .custom(extras);
        return buildEmbed(embed, context);
    }

    /**
     * Build an embed with provided vars but no player context.
     *
     * @param embed     the embed definition
     * @param commandVars ad-hoc variables
     * @return a ready-to-use {@link EmbedBuilder}
     */
    public EmbedBuilder buildEmbed(SharedConfigTypes.Embed embed, Map<String, String> commandVars) {
        PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
                .custom(commandVars);
        return buildEmbed(embed, context);
    }

    /**
     * @deprecated Use {@link #buildEmbed(SharedConfigTypes.Embed, IDSPlayer, Map)} instead.
     */
    @Deprecated
    public EmbedBuilder getEmbed(IDSPlayer player, SharedConfigTypes.Embed data, Map<String, String> vars) {
        return buildEmbed(data, player, vars);
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private String resolve(String input, PlaceholderEngine.Context context) {
        // Null and empty input are returned unchanged, so the engine never sees them and the
        // callers' isNotEmpty checks handle both.
        if (input == null || input.isEmpty()) return input;
        return placeholderEngine.replace(input, context);
    }

    private boolean isNotEmpty(String value) {
        // isBlank already covers the empty case; together they make whitespace-only text count as
        // empty, so e.g. a title of "  " is left unset.
        return value != null && !value.isEmpty() && !value.isBlank();
    }
}
