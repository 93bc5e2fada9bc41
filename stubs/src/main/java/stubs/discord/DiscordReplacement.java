// Stand-in for Discord itself (discord.com REST and the gateway.discord.gg WebSocket gateway): the real JDA
// and discord-webhooks talk to it unchanged on 127.0.0.1:443.
package stubs.discord;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.Printed;

/**
 * The guild, its users and everything the bot did, kept in memory and seeded from stubs/discord/seed.json.
 * Every REST answer and gateway event is built from this state; all state is guarded by this object's lock.
 * What the bot does is printed, one line each, and kept for tests ({@link #printed()}).
 */
public final class DiscordReplacement {
    static final long DISCORD_EPOCH = 1420070400000L;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern USER_MENTION = Pattern.compile("<@!?(\\d+)>");
    private static final Pattern ROLE_MENTION = Pattern.compile("<@&(\\d+)>");

    final String token;
    final String botId;
    final String guildId;
    final String guildName;
    final String ownerId;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> roles = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new LinkedHashMap<>(); // guild channels and DM channels
    final Map<String, JsonObject> members = new LinkedHashMap<>();
    final Map<String, JsonObject> messages = new HashMap<>();
    final Map<String, JsonObject> webhooks = new LinkedHashMap<>();
    final Map<String, JsonObject> bans = new LinkedHashMap<>();
    final Map<String, String> voiceChannelOf = new LinkedHashMap<>(); // user id -> voice channel id
    final List<JsonObject> auditLog = new ArrayList<>();
    final Map<String, JsonObject> commands = new LinkedHashMap<>(); // registered slash commands by name
    final Map<String, JsonObject> interactions = new HashMap<>(); // by interaction token
    final List<Gateway> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, String> seededChannels = new HashMap<>(); // seeded name -> id (names may change)
    private final Printed printed = new Printed("[Discord] ");
    private final Rest rest = new Rest(this);
    private HttpsServer server;
    private long lastId;
    String presence = "";
    String lastUserMessageId;

    private DiscordReplacement(JsonObject seed) {
        token = seed.get("token").getAsString();
        JsonObject g = seed.getAsJsonObject("guild");
        guildId = g.get("id").getAsString();
        guildName = g.get("name").getAsString();
        int position = 0;
        for (JsonElement e : seed.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject role = new JsonObject();
            role.add("id", r.get("id"));
            role.add("name", r.get("name"));
            role.addProperty("position", position++);
            role.add("permissions", r.get("permissions"));
            role.add("color", r.get("color"));
            JsonObject colors = new JsonObject();
            colors.add("primary_color", r.get("color"));
            colors.add("secondary_color", JsonNull.INSTANCE);
            colors.add("tertiary_color", JsonNull.INSTANCE);
            role.add("colors", colors);
            role.addProperty("hoist", false);
            role.addProperty("managed", false);
            role.addProperty("mentionable", true);
            role.addProperty("flags", 0);
            roles.put(r.get("id").getAsString(), role);
        }
        position = 0;
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject channel = guildChannel(c.get("id").getAsString(), c.get("type").getAsInt(),
                    c.get("name").getAsString(), c.has("parent") ? c.get("parent").getAsString() : null);
            channel.addProperty("position", position++);
            if (c.has("topic")) {
                channel.add("topic", c.get("topic"));
            }
            channels.put(channel.get("id").getAsString(), channel);
            seededChannels.put(c.get("name").getAsString(), channel.get("id").getAsString());
        }
        String bot = null;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = u.get("id").getAsString();
            boolean isBot = u.has("bot") && u.get("bot").getAsBoolean();
            users.put(id, userObject(id, u.get("username").getAsString(), isBot, "0"));
            if (isBot) {
                bot = id;
            }
            JsonArray memberRoles = new JsonArray();
            for (JsonElement roleName : u.getAsJsonArray("roles")) {
                memberRoles.add(roleId(roleName.getAsString()));
            }
            members.put(id, memberObject(users.get(id), memberRoles));
        }
        botId = bot;
        ownerId = userId(g.get("owner").getAsString());
    }

    /** Makes dir/keystore.p12 (key and certificate for discord.com and gateway.discord.gg) and dir/truststore.p12. */
    public static synchronized void prepareCertificates(Path dir) {
        Path keystore = dir.resolve("keystore.p12");
        Path truststore = dir.resolve("truststore.p12");
        if (Files.exists(keystore) && Files.exists(truststore)) {
            return;
        }
        try {
            Files.createDirectories(dir);
            Files.deleteIfExists(keystore);
            Files.deleteIfExists(truststore);
            Path cert = dir.resolve("discord.crt");
            Files.deleteIfExists(cert);
            keytool("-genkeypair", "-alias", "discord", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=discord.com", "-ext", "SAN=dns:discord.com,dns:gateway.discord.gg",
                    "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit",
                    "-keypass", "changeit");
            keytool("-exportcert", "-alias", "discord", "-keystore", keystore.toString(), "-storepass", "changeit",
                    "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "discord", "-file", cert.toString(),
                    "-keystore", truststore.toString(), "-storetype", "PKCS12", "-storepass", "changeit");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Serves HTTPS REST and the WSS gateway on 127.0.0.1:443, seeded from the data file. */
    public static DiscordReplacement start(Path certDir) {
        prepareCertificates(certDir);
        try (var reader = new InputStreamReader(
                DiscordReplacement.class.getResourceAsStream("/stubs/discord/seed.json"), StandardCharsets.UTF_8)) {
            DiscordReplacement discord = new DiscordReplacement(JsonParser.parseReader(reader).getAsJsonObject());
            discord.server = new HttpsServer(certDir.resolve("keystore.p12"), discord.rest, discord);
            return discord;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.close();
        sessions.forEach(Gateway::close);
    }

    public String token() {
        return token;
    }

    public String guildId() {
        return guildId;
    }

    public String channelId(String name) {
        return seededChannels.get(name);
    }

    public synchronized String userId(String name) {
        for (JsonObject u : users.values()) {
            if (u.get("username").getAsString().equalsIgnoreCase(name) || u.get("id").getAsString().equals(name)) {
                return u.get("id").getAsString();
            }
        }
        return null;
    }

    public synchronized String roleId(String name) {
        for (JsonObject r : roles.values()) {
            if (r.get("name").getAsString().equalsIgnoreCase(name) || r.get("id").getAsString().equals(name)) {
                return r.get("id").getAsString();
            }
        }
        return null;
    }

    public boolean handleLine(String line) {
        return Lines.handle(this, line);
    }

    public List<String> printed() {
        return printed.lines();
    }

    public String awaitPrinted(String fragment, long timeoutMillis) {
        return printed.await(fragment, timeoutMillis);
    }

    public void clearPrinted() {
        printed.clear();
    }

    /** One line of what the bot did. */
    void print(String line) {
        printed.add(line.replace("\r", "").replace("\n", "\\n"));
    }

    /** A snowflake carrying the current time, as JDA derives times (and interaction expiry) from ids. */
    synchronized String newId() {
        // Discord fills the low 22 bits with worker, process and increment fields. Here they start
        // at zero, and ids made in the same millisecond just count up, so a second id in one
        // millisecond is the first plus 1.
        lastId = Math.max(lastId + 1, (System.currentTimeMillis() - DISCORD_EPOCH) << 22);
        return Long.toString(lastId);
    }

    /** Sends one dispatch to every identified gateway session. */
    void dispatch(String type, JsonObject data) {
        String json = GSON.toJson(data);
        sessions.forEach(s -> s.dispatch(type, json));
    }

    // ---- entities ----

    static JsonObject userObject(String id, String username, boolean bot, String discriminator) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("username", username);
        u.addProperty("global_name", bot ? null : username);
        u.addProperty("discriminator", discriminator);
        u.add("avatar", JsonNull.INSTANCE);
        u.addProperty("bot", bot);
        u.addProperty("public_flags", 0);
        return u;
    }

    static JsonObject memberObject(JsonObject user, JsonArray roleIds) {
        JsonObject m = new JsonObject();
        m.add("user", user);
        m.add("roles", roleIds);
        // Members built here all get the same fixed join time, whereas Discord reports when each
        // member actually joined.
        m.addProperty("joined_at", "2024-10-01T12:00:00.000000+00:00");
        m.add("nick", JsonNull.INSTANCE);
        m.add("avatar", JsonNull.INSTANCE);
        m.add("premium_since", JsonNull.INSTANCE);
        m.add("communication_disabled_until", JsonNull.INSTANCE);
        m.addProperty("deaf", false);
        m.addProperty("mute", false);
        m.addProperty("flags", 0);
        m.addProperty("pending", false);
        return m;
    }

    JsonObject guildChannel(String id, int type, String name, String parentId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("type", type);
        c.addProperty("guild_id", guildId);
        c.addProperty("name", name);
        c.addProperty("position", channels.size());
        c.addProperty("parent_id", parentId);
        c.add("permission_overwrites", new JsonArray());
        c.addProperty("nsfw", false);
        c.addProperty("flags", 0);
        if (type == 0) {
            c.add("topic", JsonNull.INSTANCE);
            c.addProperty("rate_limit_per_user", 0);
            c.add("last_message_id", JsonNull.INSTANCE);
        } else if (type == 2) {
            c.addProperty("bitrate", 64000);
            c.addProperty("user_limit", 0);
            c.add("rtc_region", JsonNull.INSTANCE);
        }
        return c;
    }

    /** The DM channel between the bot and a user, made on first use. */
    synchronized JsonObject dmChannel(String userId) {
        for (JsonObject c : channels.values()) {
            if (c.get("type").getAsInt() == 1
                    && c.getAsJsonArray("recipients").get(0).getAsJsonObject().get("id").getAsString().equals(userId)) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("type", 1);
        JsonArray recipients = new JsonArray();
        recipients.add(users.get(userId));
        c.add("recipients", recipients);
        c.add("last_message_id", JsonNull.INSTANCE);
        c.addProperty("flags", 0);
        channels.put(c.get("id").getAsString(), c);
        return c;
    }

    /** Combined permission bits of a member's roles and @everyone. */
    synchronized long permissions(String userId) {
        JsonObject member = members.get(userId);
        long bits = Long.parseLong(roles.get(guildId).get("permissions").getAsString());
        if (member != null) {
            for (JsonElement r : member.getAsJsonArray("roles")) {
                JsonObject role = roles.get(r.getAsString());
                if (role != null) {
                    bits |= Long.parseLong(role.get("permissions").getAsString());
                }
            }
        }
        // Discord treats the owner as holding every permission, but here the owner only gets the
        // Administrator bit (8) added to the role bits.
        return userId.equals(ownerId) ? bits | 8 : bits;
    }

    /** A new message in a channel, stored; body holds what was sent (content, embeds, components, attachments). */
    synchronized JsonObject newMessage(JsonObject channel, JsonObject author, JsonObject body, String webhookId) {
        JsonObject m = new JsonObject();
        String id = newId();
        m.addProperty("id", id);
        m.addProperty("type", 0);
        String channelId = channel.get("id").getAsString();
        m.addProperty("channel_id", channelId);
        boolean inGuild = channel.get("type").getAsInt() != 1;
        if (inGuild) {
            m.addProperty("guild_id", guildId);
        }
        m.add("author", author);
        JsonObject member = members.get(author.get("id").getAsString());
        if (inGuild && webhookId == null && member != null) {
            m.add("member", member);
        }
        String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : "";
        m.addProperty("content", content);
        m.addProperty("timestamp", Instant.now().toString());
        m.add("edited_timestamp", JsonNull.INSTANCE);
        m.addProperty("tts", false);
        // This is always false here, even when the content holds @everyone, which Discord would
        // flag.
        m.addProperty("mention_everyone", false);
        // Mentions are taken from the content alone, and any allowed_mentions in the body is
        // ignored, unlike Discord, which applies it.
        JsonArray mentions = new JsonArray();
        Matcher um = USER_MENTION.matcher(content);
        while (um.find()) {
            if (users.containsKey(um.group(1))) {
                mentions.add(users.get(um.group(1)));
            }
        }
        m.add("mentions", mentions);
        JsonArray mentionRoles = new JsonArray();
        Matcher rm = ROLE_MENTION.matcher(content);
        while (rm.find()) {
            mentionRoles.add(rm.group(1));
        }
        m.add("mention_roles", mentionRoles);
        m.add("attachments", body.has("attachments") ? body.get("attachments") : new JsonArray());
        JsonArray embeds = new JsonArray();
        if (body.has("embeds") && body.get("embeds").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("embeds")) {
                JsonObject embed = e.getAsJsonObject().deepCopy();
                embed.addProperty("type", "rich");
                embeds.add(embed);
            }
        }
        m.add("embeds", embeds);
        m.add("components", body.has("components") ? body.get("components") : new JsonArray());
        m.addProperty("pinned", false);
        // Only the ephemeral bit (64) of the sent flags is kept, whereas Discord also keeps flags
        // such as suppress-embeds (4).
        m.addProperty("flags", body.has("flags") ? body.get("flags").getAsInt() & 64 : 0);
        if (webhookId != null) {
            m.addProperty("webhook_id", webhookId);
        }
        messages.put(id, m);
        channel.addProperty("last_message_id", id);
        return m;
    }

    /** Applies an edit (content, embeds, components) to a stored message. */
    synchronized void editMessage(JsonObject message, JsonObject body) {
        for (String key : List.of("content", "embeds", "components", "attachments")) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                message.add(key, body.get(key));
            }
        }
        for (JsonElement e : message.getAsJsonArray("embeds")) {
            e.getAsJsonObject().addProperty("type", "rich");
        }
        message.addProperty("edited_timestamp", Instant.now().toString());
    }

    /** "#channel" or "DM to user": where a message went. */
    synchronized String where(String channelId) {
        JsonObject c = channels.get(channelId);
        if (c == null) {
            return "channel " + channelId;
        }
        if (c.get("type").getAsInt() == 1) {
            return "DM to " + c.getAsJsonArray("recipients").get(0).getAsJsonObject().get("username").getAsString();
        }
        return "#" + c.get("name").getAsString();
    }

    /** A message's content, embeds (title, description, fields), files and buttons on one line. */
    static String describe(JsonObject m) {
        StringBuilder sb = new StringBuilder(m.get("content").getAsString());
        for (JsonElement e : m.getAsJsonArray("embeds")) {
            JsonObject embed = e.getAsJsonObject();
            sb.append(" [embed");
            for (String key : List.of("title", "description")) {
                if (embed.has(key) && !embed.get(key).isJsonNull()) {
                    sb.append(' ').append(key).append('=').append(embed.get(key).getAsString());
                }
            }
            if (embed.has("fields")) {
                for (JsonElement f : embed.getAsJsonArray("fields")) {
                    JsonObject field = f.getAsJsonObject();
                    sb.append(" | ").append(field.get("name").getAsString()).append(": ")
                            .append(field.get("value").getAsString());
                }
            }
            sb.append(']');
        }
        for (JsonElement a : m.getAsJsonArray("attachments")) {
            JsonObject file = a.getAsJsonObject();
            sb.append(" [file ").append(file.get("filename").getAsString()).append(", ")
                    .append(file.get("size").getAsInt()).append(" bytes]");
        }
        for (JsonElement row : m.getAsJsonArray("components")) {
            JsonObject r = row.getAsJsonObject();
            for (JsonElement c : r.has("components") ? r.getAsJsonArray("components") : new JsonArray()) {
                JsonObject button = c.getAsJsonObject();
                sb.append(" [button ").append(button.has("custom_id") ? button.get("custom_id").getAsString() : "link")
                        .append(" \"").append(button.has("label") ? button.get("label").getAsString() : "").append("\"]");
            }
        }
        return sb.toString().trim();
    }

    String name(String userId) {
        JsonObject u = users.get(userId);
        return u == null ? userId : u.get("username").getAsString();
    }

    String roleName(String id) {
        JsonObject r = roles.get(id);
        return r == null ? id : r.get("name").getAsString();
    }

    /** An audit log entry, newest first, for the moderation a user made. */
    synchronized void audit(int actionType, String userId, String targetId, String reason) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", newId());
        entry.addProperty("action_type", actionType);
        entry.addProperty("user_id", userId);
        entry.addProperty("target_id", targetId);
        entry.addProperty("reason", reason);
        entry.add("changes", new JsonArray());
        auditLog.add(0, entry);
    }

    /** The member's update event, after a role or nickname change. */
    synchronized void memberUpdated(String userId) {
        JsonObject update = members.get(userId).deepCopy();
        update.addProperty("guild_id", guildId);
        dispatch("GUILD_MEMBER_UPDATE", update);
    }

    /** Bans a user (by the bot or a moderator): state, audit log, print and events. */
    synchronized boolean ban(String userId, String byId, String reason) {
        JsonObject user = users.get(userId);
        if (user == null || bans.containsKey(userId)) {
            return false;
        }
        JsonObject ban = new JsonObject();
        ban.add("user", user);
        ban.addProperty("reason", reason);
        bans.put(userId, ban);
        audit(22, byId, userId, reason);
        print("banned " + name(userId) + " by " + name(byId) + (reason == null ? "" : " (reason: " + reason + ")"));
        JsonObject event = new JsonObject();
        event.addProperty("guild_id", guildId);
        event.add("user", user);
        dispatch("GUILD_BAN_ADD", event);
        if (members.remove(userId) != null) {
            dispatch("GUILD_MEMBER_REMOVE", event);
        }
        return true;
    }

    synchronized boolean unban(String userId, String byId) {
        JsonObject ban = bans.remove(userId);
        if (ban == null) {
            return false;
        }
        audit(23, byId, userId, null);
        print("unbanned " + name(userId) + " by " + name(byId));
        JsonObject event = new JsonObject();
        event.addProperty("guild_id", guildId);
        event.add("user", ban.get("user"));
        dispatch("GUILD_BAN_REMOVE", event);
        return true;
    }

    // ---- gateway payloads ----

    synchronized JsonObject ready(String sessionId) {
        JsonObject d = new JsonObject();
        d.addProperty("v", 10);
        JsonObject user = users.get(botId).deepCopy();
        user.addProperty("verified", true);
        user.addProperty("mfa_enabled", false);
        d.add("user", user);
        JsonArray guilds = new JsonArray();
        JsonObject unavailable = new JsonObject();
        unavailable.addProperty("id", guildId);
        unavailable.addProperty("unavailable", true);
        guilds.add(unavailable);
        d.add("guilds", guilds);
        d.addProperty("session_id", sessionId);
        d.addProperty("resume_gateway_url", "wss://gateway.discord.gg");
        d.add("private_channels", new JsonArray());
        d.add("relationships", new JsonArray());
        JsonObject application = new JsonObject();
        application.addProperty("id", botId);
        application.addProperty("flags", 0);
        d.add("application", application);
        return d;
    }

    synchronized JsonObject guildCreate() {
        JsonObject g = new JsonObject();
        g.addProperty("id", guildId);
        g.addProperty("name", guildName);
        g.add("icon", JsonNull.INSTANCE);
        g.addProperty("owner_id", ownerId);
        g.addProperty("unavailable", false);
        g.addProperty("large", false);
        g.addProperty("member_count", members.size());
        g.addProperty("preferred_locale", "en-US");
        g.addProperty("verification_level", 0);
        g.addProperty("default_message_notifications", 0);
        g.addProperty("explicit_content_filter", 0);
        g.addProperty("mfa_level", 0);
        g.addProperty("nsfw_level", 0);
        g.addProperty("premium_tier", 0);
        g.addProperty("afk_timeout", 300);
        g.add("features", new JsonArray());
        JsonArray memberList = new JsonArray();
        members.values().forEach(memberList::add);
        g.add("members", memberList);
        JsonArray roleList = new JsonArray();
        roles.values().forEach(roleList::add);
        g.add("roles", roleList);
        JsonArray channelList = new JsonArray();
        channels.values().stream().filter(c -> c.get("type").getAsInt() != 1).forEach(channelList::add);
        g.add("channels", channelList);
        JsonArray voiceStates = new JsonArray();
        voiceChannelOf.forEach((user, channel) -> voiceStates.add(voiceState(user, channel)));
        g.add("voice_states", voiceStates);
        for (String key : List.of("threads", "guild_scheduled_events", "emojis", "stickers", "presences",
                "stage_instances", "soundboard_sounds")) {
            g.add(key, new JsonArray());
        }
        return g;
    }

    synchronized JsonObject voiceState(String userId, String channelId) {
        JsonObject v = new JsonObject();
        v.addProperty("guild_id", guildId);
        v.addProperty("channel_id", channelId);
        v.addProperty("user_id", userId);
        v.add("member", members.get(userId));
        // Each user has one fixed session id here, whereas Discord issues a distinct id for each
        // voice connection.
        v.addProperty("session_id", "voice-" + userId);
        for (String key : List.of("deaf", "mute", "self_deaf", "self_mute", "self_video", "suppress")) {
            v.addProperty(key, false);
        }
        v.add("request_to_speak_timestamp", JsonNull.INSTANCE);
        return v;
    }
}
