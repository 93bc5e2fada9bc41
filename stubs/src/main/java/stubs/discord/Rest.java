// Part of the Discord replacement (stands in for Discord's REST API at discord.com/api/v10, and /api/v9 for
// discord-webhooks): the routes JDA and discord-webhooks send for the plugin's jobs, answered from the state.
package stubs.discord;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.discord.HttpsServer.Request;
import stubs.discord.HttpsServer.Response;

/** Routes one REST request; every change is printed and followed by the gateway event that keeps JDA's cache true. */
final class Rest implements HttpsServer.Handler {
    private final DiscordReplacement d;

    Rest(DiscordReplacement discord) {
        this.d = discord;
    }

    /**
     * Responses carry no rate-limit headers and are never 429, unlike Discord, which limits each
     * route; any API version in the path, or none, is accepted.
     */
    @Override
    public Response handle(Request r) {
        String path = URLDecoder.decode(r.path().replaceFirst("^/api(/v\\d+)?/", ""), StandardCharsets.UTF_8);
        String[] p = path.split("/");
        boolean byToken = p[0].equals("webhooks") && p.length > 2 || p[0].equals("interactions");
        if (!byToken && !("Bot " + d.token).equals(r.headers().get("authorization"))) {
            return error(401, 0, "401: Unauthorized");
        }
        synchronized (d) {
            Response response = route(r, p, r.method());
            // Any route not matched below answers 404 with code 0, where Discord serves many more
            // routes.
            if (response == null) {
                d.print("unsupported request " + r.method() + " " + path);
                return error(404, 0, "404: Not Found");
            }
            return response;
        }
    }

    private Response route(Request r, String[] p, String m) {
        if (is(p, m, "GET users/*")) {
            String id = p[1].equals("@me") ? d.botId : p[1];
            return d.users.containsKey(id) ? ok(d.users.get(id)) : error(404, 10013, "Unknown User");
        }
        if (is(p, m, "POST users/@me/channels")) {
            String id = body(r).get("recipient_id").getAsString();
            return d.users.containsKey(id) ? ok(d.dmChannel(id)) : error(404, 10013, "Unknown User");
        }
        // Guild and global commands share one map keyed by name, so a global PUT also drops guild
        // commands and both GET routes list the same set; Discord keeps the two scopes apart.
        if (is(p, m, "PUT applications/*/guilds/*/commands") || is(p, m, "PUT applications/*/commands")) {
            return registerCommands(JsonParser.parseString(text(r)).getAsJsonArray(), p.length > 3 ? p[3] : null);
        }
        if (is(p, m, "GET applications/*/guilds/*/commands") || is(p, m, "GET applications/*/commands")) {
            JsonArray list = new JsonArray();
            d.commands.values().forEach(list::add);
            return ok(list);
        }
        if (is(p, m, "POST interactions/*/*/callback")) {
            return callback(d.interactions.get(p[2]), body(r));
        }
        if (is(p, m, "POST webhooks/*/*")) {
            JsonObject interaction = d.interactions.get(p[2]);
            return interaction != null ? followup(interaction, body(r)) : executeWebhook(p[1], p[2], r);
        }
        if (p[0].equals("webhooks") && p.length == 5 && p[3].equals("messages")) {
            return webhookMessage(p, m, r);
        }
        // Only the one configured guild exists; any other guild id gives Unknown Guild even where
        // a real bot is a member.
        if (p[0].equals("guilds") && p.length > 1 && !p[1].equals(d.guildId)) {
            return error(404, 10004, "Unknown Guild");
        }
        if (is(p, m, "GET guilds/*/members/*")) {
            JsonObject member = d.members.get(p[3].equals("@me") ? d.botId : p[3]);
            return member != null ? ok(member) : error(404, 10007, "Unknown Member");
        }
        if (is(p, m, "PATCH guilds/*/members/*")) {
            return modifyMember(p[3].equals("@me") ? d.botId : p[3], body(r));
        }
        if (is(p, m, "DELETE guilds/*/members/*")) {
            return kick(p[3], reason(r));
        }
        if (is(p, m, "PUT guilds/*/members/*/roles/*") || is(p, m, "DELETE guilds/*/members/*/roles/*")) {
            return memberRole(p[3], p[5], m.equals("PUT"), reason(r));
        }
        // The request body is not read, so no messages are deleted with the ban, unlike Discord's
        // delete_message_seconds.
        if (is(p, m, "PUT guilds/*/bans/*")) {
            if (!d.users.containsKey(p[3])) {
                return error(404, 10013, "Unknown User");
            }
            d.ban(p[3], d.botId, reason(r));
            return noContent();
        }
        if (is(p, m, "DELETE guilds/*/bans/*")) {
            return d.unban(p[3], d.botId) ? noContent() : error(404, 10026, "Unknown Ban");
        }
        if (is(p, m, "GET guilds/*/bans/*")) {
            return d.bans.containsKey(p[3]) ? ok(d.bans.get(p[3])) : error(404, 10026, "Unknown Ban");
        }
        if (is(p, m, "GET guilds/*/bans")) {
            JsonArray list = new JsonArray();
            d.bans.values().forEach(list::add);
            return ok(list);
        }
        // Only limit, action_type and user_id are applied: before/after paging is ignored, limit
        // is not held to Discord's 1 to 100, and the webhooks, threads and other side lists are
        // always empty.
        if (is(p, m, "GET guilds/*/audit-logs")) {
            return auditLogs(query(r.query()));
        }
        if (is(p, m, "GET guilds/*/webhooks")) {
            return webhooks(null);
        }
        if (is(p, m, "POST guilds/*/channels")) {
            // Only type, name and parent_id are taken from the body; topic, position, permission
            // overwrites and other fields are ignored, where Discord applies them.
            return createChannel(body(r));
        }
        JsonObject channel = p[0].equals("channels") && p.length > 1 ? d.channels.get(p[1]) : null;
        if (p[0].equals("channels") && channel == null) {
            return error(404, 10003, "Unknown Channel");
        }
        if (is(p, m, "GET channels/*")) {
            return ok(channel);
        }
        if (is(p, m, "PATCH channels/*")) {
            return modifyChannel(channel, body(r));
        }
        if (is(p, m, "DELETE channels/*")) {
            d.channels.remove(p[1]);
            d.print("channel " + channel.get("name").getAsString() + " deleted");
            d.dispatch("CHANNEL_DELETE", channel);
            return ok(channel);
        }
        if (is(p, m, "POST channels/*/messages")) {
            // No permission check is made here, so the bot may post in any stored channel, where
            // Discord would answer Missing Permissions.
            JsonObject message = d.newMessage(channel, d.users.get(d.botId), body(r), null);
            boolean dm = channel.get("type").getAsInt() == 1;
            d.print(d.where(p[1]) + (dm ? "" : " " + d.name(d.botId)) + ": " + DiscordReplacement.describe(message));
            d.dispatch("MESSAGE_CREATE", message);
            return ok(message);
        }
        if (is(p, m, "POST channels/*/typing")) {
            return noContent();
        }
        // Messages by any author can be edited here, while Discord lets a bot edit only its own.
        if (p[0].equals("channels") && p.length == 4 && p[2].equals("messages")) {
            JsonObject message = d.messages.get(p[3]);
            if (message == null || !message.get("channel_id").getAsString().equals(p[1])) {
                return error(404, 10008, "Unknown Message");
            }
            return message(message, m, r, "message " + p[3]);
        }
        if (is(p, m, "GET channels/*/webhooks")) {
            return webhooks(p[1]);
        }
        if (is(p, m, "POST channels/*/webhooks")) {
            return createWebhook(channel, body(r));
        }
        // No WEBHOOKS_UPDATE is dispatched on delete, unlike Discord.
        if (is(p, m, "DELETE webhooks/*") && d.webhooks.containsKey(p[1])) {
            JsonObject webhook = d.webhooks.remove(p[1]);
            d.print("webhook \"" + webhook.get("name").getAsString() + "\" deleted");
            return noContent();
        }
        if (is(p, m, "GET webhooks/*")) {
            return d.webhooks.containsKey(p[1]) ? ok(d.webhooks.get(p[1])) : error(404, 10015, "Unknown Webhook");
        }
        return null;
    }

    // ---- slash commands and interactions ----

    private Response registerCommands(JsonArray list, String guildId) {
        JsonArray answer = new JsonArray();
        StringBuilder names = new StringBuilder();
        d.commands.keySet().retainAll(list.asList().stream().map(c -> c.getAsJsonObject().get("name").getAsString()).toList());
        for (JsonElement e : list) {
            JsonObject command = e.getAsJsonObject().deepCopy();
            String name = command.get("name").getAsString();
            JsonObject old = d.commands.get(name);
            command.addProperty("id", old != null ? old.get("id").getAsString() : d.newId());
            command.addProperty("application_id", d.botId);
            command.addProperty("guild_id", guildId);
            command.addProperty("version", d.newId());
            if (!command.has("type")) {
                command.addProperty("type", 1);
            }
            if (!command.has("description")) {
                command.addProperty("description", "");
            }
            d.commands.put(name, command);
            answer.add(command);
            names.append(names.length() == 0 ? "" : ", ").append('/').append(name);
        }
        d.print("slash commands registered: " + names);
        return ok(answer);
    }

    private Response callback(JsonObject interaction, JsonObject body) {
        if (interaction == null) {
            return error(404, 10062, "Unknown interaction");
        }
        if (interaction.has("acknowledged")) {
            return error(400, 40060, "Interaction has already been acknowledged.");
        }
        interaction.addProperty("acknowledged", true);
        int type = body.get("type").getAsInt();
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        boolean ephemeral = data.has("flags") && (data.get("flags").getAsInt() & 64) != 0;
        String label = interaction.get("label").getAsString();
        JsonObject channel = d.channels.get(interaction.get("channel_id").getAsString());
        if (type == 4 || type == 5) {
            JsonObject message = d.newMessage(channel, d.users.get(d.botId), data, null);
            if (type == 5) {
                message.addProperty("flags", message.get("flags").getAsInt() | 128);
            }
            interaction.addProperty("original", message.get("id").getAsString());
            d.print(label + (type == 4 ? " reply" : " deferred") + (ephemeral ? " (ephemeral)" : "")
                    + (type == 4 ? ": " + DiscordReplacement.describe(message) : ""));
            if (!ephemeral) {
                d.dispatch("MESSAGE_CREATE", message);
            }
        } else if (type == 7 && interaction.has("message_id")) {
            JsonObject message = d.messages.get(interaction.get("message_id").getAsString());
            d.editMessage(message, data);
            d.print(label + " updated the message: " + DiscordReplacement.describe(message));
            d.dispatch("MESSAGE_UPDATE", message);
        } else {
            d.print(label + " acknowledged (callback type " + type + ")");
        }
        return noContent();
    }

    private Response followup(JsonObject interaction, JsonObject body) {
        JsonObject message = d.newMessage(d.channels.get(interaction.get("channel_id").getAsString()),
                d.users.get(d.botId), body, null);
        boolean ephemeral = (message.get("flags").getAsInt() & 64) != 0;
        d.print(interaction.get("label").getAsString() + " followup" + (ephemeral ? " (ephemeral)" : "") + ": "
                + DiscordReplacement.describe(message));
        if (!ephemeral) {
            d.dispatch("MESSAGE_CREATE", message);
        }
        return ok(message);
    }

    /** webhooks/{id}/{token}/messages/{@original or id}: an interaction's replies or a webhook's messages. */
    private Response webhookMessage(String[] p, String m, Request r) {
        JsonObject interaction = d.interactions.get(p[2]);
        JsonObject webhook = d.webhooks.get(p[1]);
        if (interaction == null && (webhook == null || !webhook.get("token").getAsString().equals(p[2]))) {
            return error(404, 10015, "Unknown Webhook");
        }
        String id = p[4].equals("@original") && interaction != null && interaction.has("original")
                ? interaction.get("original").getAsString() : p[4];
        JsonObject message = d.messages.get(id);
        if (message == null) {
            return error(404, 10008, "Unknown Message");
        }
        String label = interaction != null ? interaction.get("label").getAsString() + " reply"
                : "webhook " + webhook.get("name").getAsString() + " message " + id;
        return message(message, m, r, label);
    }

    /** GET, PATCH (edit) or DELETE of a stored message. */
    private Response message(JsonObject message, String m, Request r, String label) {
        boolean ephemeral = (message.get("flags").getAsInt() & 64) != 0;
        String channelId = message.get("channel_id").getAsString();
        switch (m) {
            case "GET":
                return ok(message);
            case "PATCH":
                d.editMessage(message, body(r));
                message.addProperty("flags", message.get("flags").getAsInt() & ~128);
                d.print(label + " edited" + (ephemeral ? " (ephemeral)" : "") + " in " + d.where(channelId) + ": "
                        + DiscordReplacement.describe(message));
                if (!ephemeral) {
                    d.dispatch("MESSAGE_UPDATE", message);
                }
                return ok(message);
            case "DELETE":
                d.messages.remove(message.get("id").getAsString());
                d.print(label + " deleted in " + d.where(channelId));
                JsonObject event = new JsonObject();
                event.add("id", message.get("id"));
                event.addProperty("channel_id", channelId);
                if (message.has("guild_id")) {
                    event.add("guild_id", message.get("guild_id"));
                }
                d.dispatch("MESSAGE_DELETE", event);
                return noContent();
            default:
                return null;
        }
    }

    // ---- webhooks ----

    private Response webhooks(String channelId) {
        JsonArray list = new JsonArray();
        d.webhooks.values().stream().filter(w -> channelId == null || w.get("channel_id").getAsString().equals(channelId))
                .forEach(list::add);
        return ok(list);
    }

    private Response createWebhook(JsonObject channel, JsonObject body) {
        JsonObject w = new JsonObject();
        String id = d.newId();
        w.addProperty("id", id);
        w.addProperty("type", 1);
        w.addProperty("token", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
        w.add("name", body.get("name"));
        w.add("avatar", JsonNull.INSTANCE);
        w.add("channel_id", channel.get("id"));
        w.addProperty("guild_id", d.guildId);
        w.addProperty("application_id", d.botId);
        w.add("user", d.users.get(d.botId));
        d.webhooks.put(id, w);
        d.print("webhook \"" + body.get("name").getAsString() + "\" created in " + d.where(channel.get("id").getAsString()));
        JsonObject event = new JsonObject();
        event.addProperty("guild_id", d.guildId);
        event.add("channel_id", channel.get("id"));
        d.dispatch("WEBHOOKS_UPDATE", event);
        return ok(w);
    }

    /** discord-webhooks' POST /api/v9/webhooks/{id}/{token}[?wait=true&thread_id=N], JSON or multipart. */
    private Response executeWebhook(String id, String token, Request r) {
        JsonObject webhook = d.webhooks.get(id);
        if (webhook == null || !webhook.get("token").getAsString().equals(token)) {
            return error(404, 10015, "Unknown Webhook");
        }
        JsonObject body = body(r);
        Map<String, String> query = query(r.query());
        // An unknown thread_id falls back to the webhook's own channel instead of failing as in
        // Discord.
        String channelId = query.containsKey("thread_id") && d.channels.containsKey(query.get("thread_id"))
                ? query.get("thread_id") : webhook.get("channel_id").getAsString();
        String username = body.has("username") && !body.get("username").isJsonNull() ? body.get("username").getAsString()
                : webhook.get("name").getAsString();
        JsonObject author = DiscordReplacement.userObject(id, username, true, "0000");
        JsonObject message = d.newMessage(d.channels.get(channelId), author, body, id);
        d.print(d.where(channelId) + " webhook " + username + ": " + DiscordReplacement.describe(message));
        d.dispatch("MESSAGE_CREATE", message);
        return "true".equals(query.get("wait")) ? ok(message) : noContent();
    }

    // ---- members, channels, moderation ----

    private Response modifyMember(String userId, JsonObject body) {
        JsonObject member = d.members.get(userId);
        if (member == null) {
            return error(404, 10007, "Unknown Member");
        }
        if (body.has("nick")) {
            member.add("nick", body.get("nick"));
            d.print("nickname of " + d.name(userId) + " set to "
                    + (body.get("nick").isJsonNull() ? "none" : body.get("nick").getAsString()));
        }
        // Role ids are stored without checking that they exist, and this path writes no audit
        // entry, unlike the role routes below and unlike Discord, which logs the change.
        if (body.has("roles")) {
            for (JsonElement role : member.getAsJsonArray("roles").deepCopy()) {
                if (!body.getAsJsonArray("roles").contains(role)) {
                    d.print("role " + d.roleName(role.getAsString()) + " removed from " + d.name(userId));
                }
            }
            for (JsonElement role : body.getAsJsonArray("roles")) {
                if (!member.getAsJsonArray("roles").contains(role)) {
                    d.print("role " + d.roleName(role.getAsString()) + " added to " + d.name(userId));
                }
            }
            member.add("roles", body.get("roles"));
        }
        // A member who is not in voice can be moved here; Discord refuses that move.
        if (body.has("channel_id")) {
            String channel = body.get("channel_id").isJsonNull() ? null : body.get("channel_id").getAsString();
            if (channel == null) {
                d.voiceChannelOf.remove(userId);
            } else {
                d.voiceChannelOf.put(userId, channel);
            }
            d.print(d.name(userId) + " moved to voice " + (channel == null ? "none" : d.where(channel)));
            d.dispatch("VOICE_STATE_UPDATE", d.voiceState(userId, channel));
        }
        d.memberUpdated(userId);
        return ok(member);
    }

    private Response memberRole(String userId, String roleId, boolean add, String reason) {
        JsonObject member = d.members.get(userId);
        if (member == null || !d.roles.containsKey(roleId)) {
            return member == null ? error(404, 10007, "Unknown Member") : error(404, 10011, "Unknown Role");
        }
        JsonArray roles = member.getAsJsonArray("roles");
        JsonElement role = new com.google.gson.JsonPrimitive(roleId);
        if (add != roles.contains(role)) {
            if (add) {
                roles.add(role);
            } else {
                roles.remove(role);
            }
            d.audit(25, d.botId, userId, reason);
            d.print("role " + d.roleName(roleId) + (add ? " added to " : " removed from ") + d.name(userId));
            d.memberUpdated(userId);
        }
        return noContent();
    }

    private Response kick(String userId, String reason) {
        if (d.members.remove(userId) == null) {
            return error(404, 10007, "Unknown Member");
        }
        d.audit(20, d.botId, userId, reason);
        d.print("kicked " + d.name(userId) + (reason == null ? "" : " (reason: " + reason + ")"));
        JsonObject event = new JsonObject();
        event.addProperty("guild_id", d.guildId);
        event.add("user", d.users.get(userId));
        d.dispatch("GUILD_MEMBER_REMOVE", event);
        return noContent();
    }

    private Response auditLogs(Map<String, String> query) {
        JsonArray entries = new JsonArray();
        JsonArray users = new JsonArray();
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        for (JsonObject entry : d.auditLog) {
            if (entries.size() < limit && (!query.containsKey("action_type")
                    || entry.get("action_type").getAsString().equals(query.get("action_type")))
                    && (!query.containsKey("user_id") || entry.get("user_id").getAsString().equals(query.get("user_id")))) {
                entries.add(entry);
                for (String key : new String[] {"user_id", "target_id"}) {
                    JsonObject user = d.users.get(entry.get(key).getAsString());
                    if (user != null && !users.contains(user)) {
                        users.add(user);
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("audit_log_entries", entries);
        answer.add("users", users);
        for (String key : new String[] {"webhooks", "integrations", "threads", "application_commands",
                "auto_moderation_rules", "guild_scheduled_events"}) {
            answer.add(key, new JsonArray());
        }
        return ok(answer);
    }

    private Response createChannel(JsonObject body) {
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        String parent = body.has("parent_id") && !body.get("parent_id").isJsonNull() ? body.get("parent_id").getAsString() : null;
        JsonObject channel = d.guildChannel(d.newId(), type, body.get("name").getAsString(), parent);
        d.channels.put(channel.get("id").getAsString(), channel);
        d.print((type == 2 ? "voice" : "text") + " channel " + channel.get("name").getAsString() + " created");
        d.dispatch("CHANNEL_CREATE", channel);
        return ok(channel);
    }

    private Response modifyChannel(JsonObject channel, JsonObject body) {
        for (String key : body.keySet()) {
            JsonElement value = body.get(key);
            if (key.equals("name") && !value.equals(channel.get("name"))) {
                d.print("channel " + channel.get("name").getAsString() + " renamed to " + value.getAsString());
            } else if (key.equals("topic") && !value.equals(channel.get("topic"))) {
                d.print(d.where(channel.get("id").getAsString()) + " topic set to "
                        + (value.isJsonNull() ? "none" : value.getAsString()));
            }
            channel.add(key, value);
        }
        d.dispatch("CHANNEL_UPDATE", channel);
        return ok(channel);
    }

    // ---- helpers ----

    private static boolean is(String[] p, String method, String route) {
        String[] r = route.split("[ /]");
        if (!r[0].equals(method) || r.length - 1 != p.length) {
            return false;
        }
        for (int i = 1; i < r.length; i++) {
            if (!r[i].equals("*") && !r[i].equals(p[i - 1])) {
                return false;
            }
        }
        return true;
    }

    private static String text(Request r) {
        return new String(r.body(), StandardCharsets.UTF_8);
    }

    /** The JSON body, or a multipart body's payload_json with its files as message attachments. */
    private JsonObject body(Request r) {
        String type = r.headers().getOrDefault("content-type", "");
        if (!type.startsWith("multipart/")) {
            String text = text(r);
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        Map<String, Object[]> parts = HttpsServer.multipart(r);
        Object[] payload = parts.remove("payload_json");
        JsonObject body = payload == null ? new JsonObject()
                : JsonParser.parseString(new String((byte[]) payload[1], StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray attachments = new JsonArray();
        for (Object[] part : parts.values()) {
            if (part[0] == null) {
                continue;
            }
            JsonObject a = new JsonObject();
            String id = d.newId();
            a.addProperty("id", id);
            a.addProperty("filename", (String) part[0]);
            a.addProperty("size", ((byte[]) part[1]).length);
            a.addProperty("url", "https://cdn.discordapp.com/attachments/" + id + "/" + part[0]);
            a.addProperty("proxy_url", "https://media.discordapp.net/attachments/" + id + "/" + part[0]);
            a.addProperty("content_type", java.net.URLConnection.guessContentTypeFromName((String) part[0]));
            attachments.add(a);
        }
        // Any attachments array sent in payload_json is replaced by one built from the file parts,
        // so fields given there, such as descriptions, are lost; the CDN URLs lead to nothing
        // stored.
        body.add("attachments", attachments);
        return body;
    }

    private static String reason(Request r) {
        String reason = r.headers().get("x-audit-log-reason");
        return reason == null ? null : URLDecoder.decode(reason, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new java.util.HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Response ok(JsonElement body) {
        return new Response(200, DiscordReplacement.GSON.toJson(body));
    }

    private static Response noContent() {
        return new Response(204, null);
    }

    private static Response error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("code", code);
        return new Response(status, DiscordReplacement.GSON.toJson(body));
    }
}
