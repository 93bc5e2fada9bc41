/*
 * Static helpers that look up Discord users through JDA by ID string and build or parse user
 * mention text. Each lookup waits for the reply for at most DEFAULT_TIMEOUT_SECONDS, and none of
 * them throws. A null JDA, a null or blank ID, a timeout or any exception gives the default name
 * or an empty Optional. getDiscordTag and isValidDiscordId are both built on getUser.
 */
package me.nordavio.discordsynthesis.core.util;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.User;

public class DiscordUtil {
    private static final int DEFAULT_TIMEOUT_SECONDS = 5;

    public static String getDiscordName(JDA jda, String discordId) {
        return getDiscordName(jda, discordId, "Unknown");
    }

    public static String getDiscordName(JDA jda, String discordId, String defaultName) {
        if (jda == null || discordId == null || discordId.isBlank()) {
            return defaultName;
        }

        try {
            // complete() blocks the calling thread until the user arrives or the timeout passes; a
            // timeout surfaces as an exception, which the catch below turns into the default.
            User user = jda.retrieveUserById(discordId)
                    .timeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .complete();
            return user != null ? user.getName() : defaultName;
        } catch (Exception e) {
            return defaultName;
        }
    }

    public static Optional<User> getUser(JDA jda, String discordId) {
        if (jda == null || discordId == null || discordId.isBlank()) {
            return Optional.empty();
        }

        try {
            User user = jda.retrieveUserById(discordId)
                    .timeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .complete();
            return Optional.ofNullable(user);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static String getDiscordTag(JDA jda, String discordId) {
        return getDiscordTag(jda, discordId, "Unknown");
    }

    public static String getDiscordTag(JDA jda, String discordId, String defaultValue) {
        return getUser(jda, discordId)
                .map(user -> {
                    String discriminator = user.getDiscriminator();
                    // A discriminator of "0" gives "@name"; any other value gives the legacy form,
                    // so a discriminator of 1234 yields "name#1234".
                    if ("0".equals(discriminator)) {
                        // New Discord username system
                        return "@" + user.getName();
                    }
                    // Old Discord discriminator system
                    return user.getName() + "#" + discriminator;
                })
                .orElse(defaultValue);
    }

    /**
     * Needs a network round trip, and returns false whenever the lookup fails or times out, not
     * only when no user has that ID.
     */
    public static boolean isValidDiscordId(JDA jda, String discordId) {
        return getUser(jda, discordId).isPresent();
    }

    public static String mention(String discordId) {
        return "<@" + discordId + ">";
    }

    public static Optional<String> parseMention(String mention) {
        if (mention == null || mention.isBlank()) {
            return Optional.empty();
        }

        // Check if it's a valid mention format
        if (mention.matches("<@!?\\d+>")) {
            // Extract the ID from the mention
            String id = mention.replaceAll("[<@!>]", "");
            return Optional.of(id);
        }

        return Optional.empty();
    }
}
