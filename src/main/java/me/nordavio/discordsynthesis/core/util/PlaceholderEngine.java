/*
 * Expands %name% tokens in a string. Each name is looked up first in the custom map of the Context
 * passed to that call, then in a shared registry of resolver functions keyed by lowercase name.
 * The constructor fills the registry with default resolvers, and register and unregister can
 * change it afterwards. Context collects an optional player, Discord member, report, server and
 * custom values through chained setters, and ContextBuilder wraps one Context and passes it to
 * replace. findPlaceholders and validatePlaceholders use the same pattern to list names without
 * replacing anything.
 */
package me.nordavio.discordsynthesis.core.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.database.CachedDatabase;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;

public class PlaceholderEngine {

    private final IDiscordSynthesis plugin;

    /**
     * Keys are always lowercase, because register and unregister lowercase the name and replace
     * lowercases each matched name before lookup.
     */
    private final Map<String, Function<Context, String>> placeholders;

    /**
     * Only letters and underscores may sit between the percent signs. "%player%" matches, but
     * "%player1%" does not, and neither does "50% off 20%" because of the spaces.
     */
    private final Pattern placeholderPattern = Pattern.compile("%([a-zA-Z_]+)%");

    public PlaceholderEngine(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.placeholders = new ConcurrentHashMap<>();
        
        // The defaults go in before the engine is returned, so the constructor has to do this
        // rather than the caller.
        registerDefaultPlaceholders();
    }

    /**
     * Every field except plugin stays null until its setter is called, which is why the default
     * resolvers check for null and fall back to a default value. The custom map is a plain HashMap
     * that is created per Context.
     */
    public static class Context {
        private IDSPlayer player;
        private Member discordMember;
        private Report report;
        private String server;
        /**
         * replace looks up custom values by the lowercased token name, so a key stored with any
         * uppercase letter is never picked up by replace.
         */
        private Map<String, String> customPlaceholders;
        private IDiscordSynthesis plugin;

        public Context(IDiscordSynthesis plugin) {
            this.customPlaceholders = new HashMap<>();
            this.plugin = plugin;
        }

        public Context player(IDSPlayer player) {
            this.player = player;
            return this;
        }

        public Context discordMember(Member member) {
            this.discordMember = member;
            return this;
        }

        public Context report(Report report) {
            this.report = report;
            return this;
        }

        public Context server(String server) {
            this.server = server;
            return this;
        }

        /**
         * Putting the same key again overwrites the earlier value.
         */
        public Context custom(String key, String value) {
            this.customPlaceholders.put(key, value);
            return this;
        }

        public Context custom(Map<String, String> placeholders) {
            this.customPlaceholders.putAll(placeholders);
            return this;
        }

        public IDSPlayer getPlayer() { return player; }
        public Member getDiscordMember() { return discordMember; }
        public Report getReport() { return report; }
        public String getServer() { return server; }
        /**
         * Returns the live map, not a copy, so changes through it affect later replace calls with
         * this Context.
         */
        public Map<String, String> getCustomPlaceholders() { return customPlaceholders; }
        public IDiscordSynthesis getPlugin() { return plugin; }
    }

    private void registerDefaultPlaceholders() {
        
        // A missing source resolves to "", so the token disappears from the output rather than
        // staying in the text.
        register("player", ctx -> ctx.player != null ? ctx.player.getName() : "");
        register("p", ctx -> ctx.player != null ? ctx.player.getName() : "");
        register("uuid", ctx -> ctx.player != null ? ctx.player.getUniqueId() : "");
        register("rank", ctx -> {
            if (ctx.player == null) return "";
            
            // If no database is available the rank resolves to "".
            CachedDatabase database = ctx.plugin.getCore().getDatabase();
            if (database == null) return "";
            
            List<String> groups = database.getPlayerGroups(ctx.player.getUniqueId());
            
            // Uses the first group in the returned list, and falls back to "Default" when the
            // player has no groups.
            return groups.isEmpty() ? "Default" : groups.get(0);
        });

        // user uses the account name, while discord_user uses the member's effective name.
        register("user", ctx -> ctx.discordMember != null ? ctx.discordMember.getUser().getName() : "");
        register("discord_user", ctx -> ctx.discordMember != null ? ctx.discordMember.getEffectiveName() : "");
        register("discord_id", ctx -> ctx.discordMember != null ? ctx.discordMember.getId() : "");
        register("role", ctx -> {
            if (ctx.discordMember == null) return "";
            List<Role> roles = ctx.discordMember.getRoles();
            // Takes the first role in the list returned by getRoles.
            return roles.isEmpty() ? "" : roles.get(0).getName();
        });
        register("role_color", ctx -> {
            if (ctx.discordMember == null) return "";
            List<Role> roles = ctx.discordMember.getRoles();
            // Falls back to "&7" when the member has no roles or the first role's raw color is 0.
            if (roles.isEmpty()) return "&7";
            
            int color = roles.get(0).getColorRaw();
            if (color == 0) return "&7"; 
            
            // Splits the packed RGB int into three bytes. For 0x3498DB this gives r=0x34, g=0x98,
            // b=0xDB, and the result is "&x&34&98&db". %x writes lowercase hex without padding, so
            // 0x0A0B0C becomes "&x&a&b&c".
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            
            return String.format("&x&%x&%x&%x", r, g, b);
        });
        
        register("id", ctx -> ctx.report != null ? String.valueOf(ctx.report.getID()) : "");
        register("reporter", ctx -> ctx.report != null ? ctx.report.getReporter() : "");
        register("reported", ctx -> ctx.report != null ? ctx.report.getReported() : "");
        register("reason", ctx -> ctx.report != null ? ctx.report.getReason() : "");
        // Gives the same value as reason.
        register("reportcontent", ctx -> ctx.report != null ? ctx.report.getReason() : "");
        register("staff", ctx -> ctx.report != null ? ctx.report.getClaimedBy() : "");
        register("resolution", ctx -> ctx.report != null ? ctx.report.getResolution() : "");
        register("status", ctx -> ctx.report != null ? ctx.report.getStatus().toString() : "");

        // Resolves to "Unknown" when no server was set, not to "".
        register("server", ctx -> ctx.server != null ? ctx.server : "Unknown");
        // A new SimpleDateFormat is built on every call, because that class is not thread-safe and
        // must not be shared between callers. It formats the current time in the JVM's default
        // time zone.
        register("date", ctx -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        register("time", ctx -> new SimpleDateFormat("HH:mm:ss").format(new Date()));
        register("timestamp", ctx -> String.valueOf(System.currentTimeMillis()));
        
        // replace already returns a custom value whenever one is present for the name, so these
        // resolvers only run when it is absent. They supply the fallback ("" here, "0" for count,
        // max, seconds and remaining) and also make the names known to validatePlaceholders.
        register("message", ctx -> ctx.customPlaceholders.getOrDefault("message", ""));
        register("command", ctx -> ctx.customPlaceholders.getOrDefault("command", ""));
        register("advancement", ctx -> ctx.customPlaceholders.getOrDefault("advancement", ""));
        register("code", ctx -> ctx.customPlaceholders.getOrDefault("code", ""));
        register("name", ctx -> ctx.customPlaceholders.getOrDefault("name", ""));
        register("target", ctx -> ctx.customPlaceholders.getOrDefault("target", ""));
        register("count", ctx -> ctx.customPlaceholders.getOrDefault("count", "0"));
        register("max", ctx -> ctx.customPlaceholders.getOrDefault("max", "0"));
        register("seconds", ctx -> ctx.customPlaceholders.getOrDefault("seconds", "0"));
        register("remaining", ctx -> ctx.customPlaceholders.getOrDefault("remaining", "0"));
        register("a", ctx -> ctx.customPlaceholders.getOrDefault("a", ""));
        register("b", ctx -> ctx.customPlaceholders.getOrDefault("b", ""));
        register("online", ctx -> ctx.customPlaceholders.getOrDefault("online", ""));
        register("recent", ctx -> ctx.customPlaceholders.getOrDefault("recent", ""));
    }

    /**
     * Registering a name that already exists, including a default one, replaces its resolver.
     */
    public void register(String name, Function<Context, String> resolver) {
        placeholders.put(name.toLowerCase(), resolver);
    }

    public void unregister(String name) {
        placeholders.remove(name.toLowerCase());
    }

    /**
     * null or empty text is returned unchanged, and context must not be null. An unknown name, or
     * a resolver that throws (which is also logged), leaves the token in the text with its name
     * lowercased, so "%Foo%" comes out as "%foo%". A resolver that returns null counts as "".
     */
    public String replace(String text, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        Matcher matcher = placeholderPattern.matcher(text);
        StringBuffer result = new StringBuffer();

        // Each search continues after the previous match, so in "%a%b%" only "%a%" matches and
        // "b%" is copied as plain text.
        while (matcher.find()) {
            String placeholderName = matcher.group(1).toLowerCase();
            String replacement = "";

            if (context.customPlaceholders.containsKey(placeholderName)) {
                replacement = context.customPlaceholders.get(placeholderName);
            } else if (placeholders.containsKey(placeholderName)) {
                try {
                    replacement = placeholders.get(placeholderName).apply(context);
                    if (replacement == null) {
                        replacement = "";
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Error replacing placeholder %" + placeholderName + "%: " + e.getMessage());
                    replacement = "%" + placeholderName + "%";
                }
            } else {
                replacement = "%" + placeholderName + "%";
            }

            // quoteReplacement makes "$" and "\" in a value literal. Without it, a value such as
            // "$5" would be read as a group reference. appendReplacement also copies the text
            // between the previous match and this one.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match. Without this step, everything after the final
        // token would be lost.
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Each of these overloads builds a fresh Context with only the one source set.
     */
    public String replace(String text, IDSPlayer player) {
        return replace(text, new Context(plugin).player(player));
    }

    public String replace(String text, Map<String, String> customPlaceholders) {
        return replace(text, new Context(plugin).custom(customPlaceholders));
    }

    public PlaceholderEngine.ContextBuilder builder() {
        return new PlaceholderEngine.ContextBuilder(this);
    }

    /**
     * Holds a single Context for its whole life. build returns that same instance, so setter calls
     * made afterwards still change it, and replace can be called many times with the values
     * gathered so far.
     */
    public static class ContextBuilder {
        private final PlaceholderEngine engine;
        private final Context context;

        public ContextBuilder(PlaceholderEngine engine) {
            this.engine = engine;
            this.context = new Context(engine.plugin);
        }
        
        public PlaceholderEngine.ContextBuilder player(IDSPlayer player) {
            context.player(player);
            return this;
        }

        public PlaceholderEngine.ContextBuilder discordMember(Member member) {
            context.discordMember(member);
            return this;
        }

        public PlaceholderEngine.ContextBuilder report(Report report) {
            context.report(report);
            return this;
        }

        public PlaceholderEngine.ContextBuilder server(String server) {
            context.server(server);
            return this;
        }

        public PlaceholderEngine.ContextBuilder custom(String key, String value) {
            context.custom(key, value);
            return this;
        }

        public PlaceholderEngine.ContextBuilder custom(Map<String, String> placeholders) {
            context.custom(placeholders);
            return this;
        }

        public String replace(String text) {
            return engine.replace(text, context);
        }

        public Context build() {
            return context;
        }
    }

    /**
     * Returns a snapshot copy, so later register calls do not show up in a set that was returned
     * earlier.
     */
    public Set<String> getRegisteredPlaceholders() {
        return new HashSet<>(placeholders.keySet());
    }

    /**
     * text must not be null. Names are lowercased and deduplicated, so "%Player% %player%" yields
     * just "player".
     */
    public Set<String> findPlaceholders(String text) {
        Set<String> found = new HashSet<>();
        Matcher matcher = placeholderPattern.matcher(text);
        while (matcher.find()) {
            found.add(matcher.group(1).toLowerCase());
        }
        return found;
    }
    
    /**
     * Only the registry is checked, not any Context's custom map, so a name that is supplied only
     * as a custom value is reported as unknown here even though replace would fill it. The order
     * of the list follows HashSet iteration and is unspecified.
     */
    public List<String> validatePlaceholders(String text) {
        Set<String> found = findPlaceholders(text);
        List<String> unknown = new ArrayList<>();
        
        for (String placeholder : found) {
            if (!placeholders.containsKey(placeholder)) {
                unknown.add(placeholder);
            }
        }
        
        return unknown;
    }

}
