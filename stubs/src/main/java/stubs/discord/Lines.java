// Part of the Discord replacement (stands in for the Discord users): typed "discord ..." lines become the
// gateway events that JDA expects, with current snowflakes and member objects.
package stubs.discord;

import java.util.UUID;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * {@code discord say <#channel> <user> <text>}, {@code dm <user> <text>},
 * {@code slash <user> [#channel] <command> [option=value ...]}, {@code click <user> <button id>},
 * {@code edit <message id|last> <text>}, {@code role add|remove <user> <role>}, {@code ban|unban <user> [reason]},
 * {@code voice join|leave <user> <channel>}. Notes about the users' own actions go to standard output only, so
 * {@link DiscordReplacement#printed()} holds what the bot did.
 */
final class Lines {
    private Lines() {
    }

    static boolean handle(DiscordReplacement d, String line) {
        String[] w = line.trim().split("\\s+", 6);
        if (w.length < 2 || !w[0].equals("discord")) {
            return false;
        }
        synchronized (d) {
            String problem = run(d, line.trim().split("\\s+", 2)[1], w);
            if (problem != null) {
                System.out.println("[Discord] ? " + problem);
            }
        }
        return true;
    }

    /** Runs one line; answers what was wrong with it, or null. */
    private static String run(DiscordReplacement d, String rest, String[] w) {
        switch (w[1]) {
            case "say": {
                String[] a = rest.split("\\s+", 4);
                JsonObject channel = channel(d, a.length > 1 ? a[1] : "");
                String user = a.length > 2 ? d.userId(a[2]) : null;
                if (channel == null || user == null || a.length < 4) {
                    return "usage: discord say <#channel> <user> <text>";
                }
                return userMessage(d, channel, user, a[3]);
            }
            case "dm": {
                String[] a = rest.split("\\s+", 3);
                String user = a.length > 1 ? d.userId(a[1]) : null;
                if (user == null || a.length < 3) {
                    return "usage: discord dm <user> <text>";
                }
                return userMessage(d, d.dmChannel(user), user, a[2]);
            }
            case "slash":
                return slash(d, rest.split("\\s+"));
            case "click":
                return click(d, w);
            case "edit": {
                String[] a = rest.split("\\s+", 3);
                JsonObject message = a.length < 3 ? null : d.messages.get(a[1].equals("last") ? d.lastUserMessageId : a[1]);
                if (message == null) {
                    return "usage: discord edit <message id|last> <text> (a message a user said)";
                }
                JsonObject body = new JsonObject();
                body.addProperty("content", a[2]);
                d.editMessage(message, body);
                d.dispatch("MESSAGE_UPDATE", message);
                note("message " + message.get("id").getAsString() + " edited: " + a[2]);
                return null;
            }
            case "role": {
                String user = w.length > 3 ? d.userId(w[3]) : null;
                String role = w.length > 4 ? d.roleId(w[4]) : null;
                if (user == null || role == null || !d.members.containsKey(user) || !w[2].matches("add|remove")) {
                    return "usage: discord role add|remove <user> <role>";
                }
                JsonArray roles = d.members.get(user).getAsJsonArray("roles");
                JsonPrimitive id = new JsonPrimitive(role);
                if (w[2].equals("add") != roles.contains(id)) {
                    if (w[2].equals("add")) {
                        roles.add(id);
                    } else {
                        roles.remove(id);
                    }
                    d.audit(25, d.ownerId, user, null);
                    d.memberUpdated(user);
                }
                note("role " + w[4] + (w[2].equals("add") ? " added to " : " removed from ") + w[3] + " by the owner");
                return null;
            }
            case "ban":
            case "unban": {
                String[] a = rest.split("\\s+", 3);
                String user = a.length > 1 ? d.userId(a[1]) : null;
                if (user == null) {
                    return "usage: discord ban|unban <user> [reason]";
                }
                boolean done = w[1].equals("ban") ? d.ban(user, d.ownerId, a.length > 2 ? a[2] : null) : d.unban(user, d.ownerId);
                return done ? null : a[1] + (w[1].equals("ban") ? " is banned already" : " is not banned");
            }
            case "voice": {
                String user = w.length > 3 ? d.userId(w[3]) : null;
                JsonObject channel = w.length > 4 ? channel(d, w[4]) : null;
                if (user == null || !d.members.containsKey(user) || !w[2].matches("join|leave")
                        || w[2].equals("join") && (channel == null || channel.get("type").getAsInt() != 2)) {
                    return "usage: discord voice join|leave <user> <voice channel>";
                }
                String channelId = w[2].equals("join") ? channel.get("id").getAsString() : null;
                if (channelId == null) {
                    d.voiceChannelOf.remove(user);
                } else {
                    d.voiceChannelOf.put(user, channelId);
                }
                d.dispatch("VOICE_STATE_UPDATE", d.voiceState(user, channelId));
                note(w[3] + (channelId == null ? " left voice" : " joined voice " + w[4]));
                return null;
            }
            default:
                return "unknown discord line: " + rest;
        }
    }

    /** A guild channel by id, seeded name or current name, with or without '#'. */
    private static JsonObject channel(DiscordReplacement d, String name) {
        String n = name.replaceFirst("^#", "");
        String id = d.channelId(n) != null ? d.channelId(n) : n;
        if (d.channels.containsKey(id)) {
            return d.channels.get(id);
        }
        return d.channels.values().stream().filter(c -> c.has("name") && c.get("name").getAsString().equals(n))
                .findFirst().orElse(null);
    }

    /** A user's message in a guild channel or in the DM with the bot. */
    private static String userMessage(DiscordReplacement d, JsonObject channel, String userId, String text) {
        if (channel.get("type").getAsInt() != 1 && !d.members.containsKey(userId)) {
            return d.name(userId) + " is not a member";
        }
        JsonObject body = new JsonObject();
        body.addProperty("content", text);
        JsonObject message = d.newMessage(channel, d.users.get(userId), body, null);
        d.lastUserMessageId = message.get("id").getAsString();
        d.dispatch("MESSAGE_CREATE", message);
        note(d.name(userId) + " in " + d.where(channel.get("id").getAsString()) + " (message "
                + d.lastUserMessageId + "): " + text);
        return null;
    }

    /** {@code slash <user> [#channel] <command> [option=value ...]}, in #general unless a channel is named. */
    private static String slash(DiscordReplacement d, String[] words) {
        JsonObject channel = d.channels.get(d.channelId("general"));
        String[] a = words;
        if (a.length > 2 && a[2].startsWith("#")) {
            channel = channel(d, a[2]);
            a = new String[words.length - 1];
            a[0] = words[0];
            a[1] = words[1];
            System.arraycopy(words, 3, a, 2, words.length - 3);
        }
        String user = a.length > 1 ? d.userId(a[1]) : null;
        JsonObject command = a.length > 2 ? d.commands.get(a[2].replaceFirst("^/", "")) : null;
        if (user == null || command == null || channel == null || !d.members.containsKey(user)) {
            return "usage: discord slash <member> [#channel] <registered command> [option=value ...]; registered: "
                    + d.commands.keySet();
        }
        JsonObject data = new JsonObject();
        data.add("id", command.get("id"));
        data.add("name", command.get("name"));
        data.addProperty("type", 1);
        data.addProperty("guild_id", d.guildId);
        JsonArray options = new JsonArray();
        for (int i = 3; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq < 0) {
                // words without a name continue the previous option's value
                if (options.isEmpty()) {
                    return "options are name=value";
                }
                JsonObject last = options.get(options.size() - 1).getAsJsonObject();
                last.addProperty("value", last.get("value").getAsString() + " " + a[i]);
                continue;
            }
            JsonObject option = new JsonObject();
            option.addProperty("name", a[i].substring(0, eq));
            option.addProperty("type", optionType(command, a[i].substring(0, eq)));
            option.addProperty("value", a[i].substring(eq + 1));
            options.add(option);
        }
        for (JsonElement o : options) {
            JsonObject option = o.getAsJsonObject();
            int type = option.get("type").getAsInt();
            if (type == 4 || type == 10) {
                option.addProperty("value", Double.parseDouble(option.get("value").getAsString()));
            } else if (type == 5) {
                option.addProperty("value", Boolean.parseBoolean(option.get("value").getAsString()));
            }
        }
        data.add("options", options);
        interaction(d, 2, user, channel, data, null, "/" + a[2].replaceFirst("^/", "") + " by " + d.name(user));
        return null;
    }

    private static int optionType(JsonObject command, String name) {
        if (command.has("options")) {
            for (JsonElement o : command.getAsJsonArray("options")) {
                if (o.getAsJsonObject().get("name").getAsString().equals(name)) {
                    return o.getAsJsonObject().get("type").getAsInt();
                }
            }
        }
        return 3;
    }

    /** A click on the newest message the user can see (their DMs first) that has a button with that id. */
    private static String click(DiscordReplacement d, String[] w) {
        String user = w.length > 2 ? d.userId(w[2]) : null;
        if (user == null || w.length < 4) {
            return "usage: discord click <user> <button id>";
        }
        String dm = d.dmChannel(user).get("id").getAsString();
        JsonObject found = newestWithButton(d, w[3], m -> m.get("channel_id").getAsString().equals(dm));
        if (found == null) {
            found = newestWithButton(d, w[3], m -> m.has("guild_id"));
        }
        if (found == null) {
            return "no message with button " + w[3] + " for " + w[2];
        }
        JsonObject data = new JsonObject();
        data.addProperty("custom_id", w[3]);
        data.addProperty("component_type", 2);
        interaction(d, 3, user, d.channels.get(found.get("channel_id").getAsString()), data, found,
                "button " + w[3] + " by " + d.name(user));
        return null;
    }

    private static JsonObject newestWithButton(DiscordReplacement d, String customId, Predicate<JsonObject> where) {
        JsonObject found = null;
        for (JsonObject m : d.messages.values()) {
            if (where.test(m) && hasButton(m, customId) && (found == null
                    || Long.parseLong(m.get("id").getAsString()) > Long.parseLong(found.get("id").getAsString()))) {
                found = m;
            }
        }
        return found;
    }

    private static boolean hasButton(JsonObject message, String customId) {
        for (JsonElement row : message.getAsJsonArray("components")) {
            JsonObject r = row.getAsJsonObject();
            for (JsonElement c : r.has("components") ? r.getAsJsonArray("components") : new JsonArray()) {
                JsonObject button = c.getAsJsonObject();
                if (button.has("custom_id") && button.get("custom_id").getAsString().equals(customId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends INTERACTION_CREATE and remembers the interaction by its token for the callback and edits. */
    private static void interaction(DiscordReplacement d, int type, String userId, JsonObject channel, JsonObject data,
            JsonObject message, String label) {
        JsonObject i = new JsonObject();
        i.addProperty("id", d.newId());
        i.addProperty("application_id", d.botId);
        i.addProperty("type", type);
        String token = "interaction." + UUID.randomUUID().toString().replace("-", "");
        i.addProperty("token", token);
        i.addProperty("version", 1);
        String channelId = channel.get("id").getAsString();
        i.addProperty("channel_id", channelId);
        i.add("channel", channel);
        i.addProperty("locale", "en-US");
        i.addProperty("app_permissions", Long.toString(d.permissions(d.botId)));
        i.add("entitlements", new JsonArray());
        i.addProperty("attachment_size_limit", 10485760);
        JsonObject owners = new JsonObject();
        if (channel.get("type").getAsInt() == 1) {
            i.add("user", d.users.get(userId));
            i.addProperty("context", 1);
            owners.addProperty("0", "0");
        } else {
            i.addProperty("guild_id", d.guildId);
            JsonObject guild = new JsonObject();
            guild.addProperty("id", d.guildId);
            guild.addProperty("locale", "en-US");
            guild.add("features", new JsonArray());
            i.add("guild", guild);
            i.addProperty("guild_locale", "en-US");
            JsonObject member = d.members.get(userId).deepCopy();
            member.addProperty("permissions", Long.toString(d.permissions(userId)));
            i.add("member", member);
            i.addProperty("context", 0);
            owners.addProperty("0", d.guildId);
        }
        i.add("authorizing_integration_owners", owners);
        i.add("data", data);
        if (message != null) {
            i.add("message", message);
        }
        JsonObject state = new JsonObject();
        state.addProperty("label", label);
        state.addProperty("channel_id", channelId);
        if (message != null) {
            state.add("message_id", message.get("id"));
        }
        d.interactions.put(token, state);
        d.dispatch("INTERACTION_CREATE", i);
        note(label);
    }

    private static void note(String text) {
        System.out.println("[Discord] > " + text);
    }
}
