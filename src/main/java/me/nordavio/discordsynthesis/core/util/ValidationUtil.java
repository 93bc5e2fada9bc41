package me.nordavio.discordsynthesis.core.util;

import java.util.regex.Pattern;

/**
 * Format checks for values read from commands and the database.
 */
public final class ValidationUtil {

    /**
     * Discord snowflakes are 17 to 20 digits, the same pattern ConfigValidator uses.
     */
    private static final Pattern DISCORD_ID = Pattern.compile("^\\d{17,20}$");
    /**
     * Five hex groups of 8-4-4-4-12 characters, joined by hyphens, in either case. Braces or
     * missing hyphens fail.
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    /**
     * 3 to 16 letters, digits or underscores: "Steve_1" passes, while "ab" and "a-b" fail.
     */
    private static final Pattern MINECRAFT_USERNAME = Pattern.compile("^[A-Za-z0-9_]{3,16}$");

    private ValidationUtil() {
    }

    public static boolean isNotEmpty(String value) {
        // Null, "" and whitespace-only text all give false.
        return value != null && !value.isBlank();
    }

    public static boolean isValidDiscordId(String value) {
        return value != null && DISCORD_ID.matcher(value).matches();
    }

    /**
     * Checked before UUID.fromString, which accepts some malformed text.
     */
    public static boolean isValidUUID(String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }

    public static boolean isValidMinecraftUsername(String value) {
        return value != null && MINECRAFT_USERNAME.matcher(value).matches();
    }
}
