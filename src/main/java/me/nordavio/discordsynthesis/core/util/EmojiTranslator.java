package me.nordavio.discordsynthesis.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-way lookup between a fixed set of Unicode emoji and their colon shortcodes.
 */
public class EmojiTranslator {

    private static final Map<String, String> UNICODE_TO_SHORTCODE = new HashMap<>();
    private static final Map<String, String> SHORTCODE_TO_UNICODE = new HashMap<>();

    // Populate common emoji mappings
    static {
        // Smileys & Emotion
        addEmoji("😀", ":grinning:");
        addEmoji("😃", ":smiley:");
        addEmoji("😄", ":smile:");
        addEmoji("😁", ":grin:");
        addEmoji("😆", ":laughing:");
        addEmoji("😅", ":sweat_smile:");
        addEmoji("🤣", ":rofl:");
        addEmoji("😂", ":joy:");
        addEmoji("😊", ":blush:");
        addEmoji("😇", ":innocent:");
        addEmoji("🙂", ":slightly_smiling_face:");
        addEmoji("🙃", ":upside_down_face:");
        addEmoji("😉", ":wink:");
        addEmoji("😌", ":relieved:");
        addEmoji("😍", ":heart_eyes:");
        addEmoji("🥰", ":smiling_face_with_hearts:");
        addEmoji("😘", ":kissing_heart:");
        addEmoji("😗", ":kissing:");
        addEmoji("😙", ":kissing_smiling_eyes:");
        addEmoji("😚", ":kissing_closed_eyes:");
        addEmoji("😋", ":yum:");
        addEmoji("😛", ":stuck_out_tongue:");
        addEmoji("😝", ":stuck_out_tongue_closed_eyes:");
        addEmoji("😜", ":stuck_out_tongue_winking_eye:");
        addEmoji("🤪", ":zany_face:");
        addEmoji("🤨", ":raised_eyebrow:");
        addEmoji("🧐", ":monocle_face:");
        addEmoji("🤓", ":nerd_face:");
        addEmoji("😎", ":sunglasses:");
        addEmoji("🥳", ":partying_face:");
        addEmoji("😏", ":smirk:");
        addEmoji("😒", ":unamused:");
        addEmoji("😞", ":disappointed:");
        addEmoji("😔", ":pensive:");
        addEmoji("😟", ":worried:");
        addEmoji("😕", ":confused:");
        addEmoji("🙁", ":slightly_frowning_face:");
        // This emoji and others in the table with a trailing variation selector only match input
        // that carries that selector too; the bare base character is left unconverted.
        addEmoji("☹️", ":frowning_face:");
        addEmoji("😣", ":persevere:");
        addEmoji("😖", ":confounded:");
        addEmoji("😫", ":tired_face:");
        addEmoji("😩", ":weary:");
        addEmoji("🥺", ":pleading_face:");
        addEmoji("😢", ":cry:");
        addEmoji("😭", ":sob:");
        addEmoji("😤", ":triumph:");
        addEmoji("😠", ":angry:");
        addEmoji("😡", ":rage:");
        addEmoji("🤬", ":face_with_symbols_on_mouth:");

        // People & Body
        addEmoji("😈", ":smiling_imp:");
        addEmoji("👿", ":imp:");
        addEmoji("💀", ":skull:");
        addEmoji("☠️", ":skull_and_crossbones:");

        // Gestures
        addEmoji("👍", ":thumbsup:");
        addEmoji("👎", ":thumbsdown:");
        addEmoji("👌", ":ok_hand:");
        addEmoji("✌️", ":v:");
        addEmoji("🤞", ":crossed_fingers:");
        addEmoji("🤟", ":love_you_gesture:");
        addEmoji("🤘", ":metal:");
        addEmoji("🤙", ":call_me_hand:");
        addEmoji("👋", ":wave:");
        addEmoji("🤚", ":raised_back_of_hand:");
        addEmoji("✋", ":raised_hand:");
        addEmoji("🖐️", ":raised_hand_with_fingers_splayed:");
        addEmoji("👏", ":clap:");
        addEmoji("🙌", ":raised_hands:");
        addEmoji("🤝", ":handshake:");
        addEmoji("🙏", ":pray:");
        addEmoji("💪", ":muscle:");

        // Hearts
        addEmoji("❤️", ":heart:");
        addEmoji("🧡", ":orange_heart:");
        addEmoji("💛", ":yellow_heart:");
        addEmoji("💚", ":green_heart:");
        addEmoji("💙", ":blue_heart:");
        addEmoji("💜", ":purple_heart:");
        addEmoji("🖤", ":black_heart:");
        addEmoji("🤍", ":white_heart:");
        addEmoji("🤎", ":brown_heart:");
        addEmoji("💔", ":broken_heart:");
        addEmoji("❣️", ":heart_exclamation:");
        addEmoji("💕", ":two_hearts:");
        addEmoji("💞", ":revolving_hearts:");
        addEmoji("💓", ":heartbeat:");
        addEmoji("💗", ":heartpulse:");
        addEmoji("💖", ":sparkling_heart:");
        addEmoji("💘", ":cupid:");
        addEmoji("💝", ":gift_heart:");

        // Symbols & Objects
        addEmoji("✅", ":white_check_mark:");
        addEmoji("❌", ":x:");
        addEmoji("⭐", ":star:");
        addEmoji("🌟", ":star2:");
        addEmoji("✨", ":sparkles:");
        addEmoji("🔥", ":fire:");
        addEmoji("💯", ":100:");
        addEmoji("💢", ":anger:");
        addEmoji("💥", ":boom:");
        addEmoji("💫", ":dizzy:");
        addEmoji("💦", ":sweat_drops:");
        addEmoji("💨", ":dash:");
        addEmoji("🕳️", ":hole:");
        addEmoji("🎉", ":tada:");
        addEmoji("🎊", ":confetti_ball:");

        // Minecraft Related
        addEmoji("⚔️", ":crossed_swords:");
        addEmoji("🛡️", ":shield:");
        addEmoji("🏹", ":bow_and_arrow:");
        addEmoji("🪓", ":axe:");
        addEmoji("⛏️", ":pick:");
        addEmoji("🔨", ":hammer:");
        addEmoji("🪣", ":bucket:");
        addEmoji("🧊", ":ice_cube:");
        addEmoji("💎", ":gem:");
        addEmoji("⛰️", ":mountain:");
        addEmoji("🌳", ":deciduous_tree:");
        addEmoji("🌲", ":evergreen_tree:");
        addEmoji("🌴", ":palm_tree:");
        addEmoji("🌵", ":cactus:");
        addEmoji("🏠", ":house:");
        addEmoji("🏰", ":european_castle:");
        addEmoji("🏯", ":japanese_castle:");

        // Misc
        addEmoji("🗡️", ":dagger:");
        addEmoji("🧪", ":test_tube:");
        addEmoji("🧬", ":dna:");
    }

    /**
     * Both maps are filled together, so every shortcode maps back to exactly the emoji it came
     * from; a repeated key would overwrite the earlier pairing in one map only.
     */
    private static void addEmoji(String unicode, String shortcode) {
        UNICODE_TO_SHORTCODE.put(unicode, shortcode);
        SHORTCODE_TO_UNICODE.put(shortcode, unicode);
    }

    /**
     * Convert Discord emojis in message based on configured conversion mode
     * @param text The text containing Discord emojis
     * @param mode The conversion mode: "UNICODE" to convert shortcode->unicode, "SHORTCODE" to convert unicode->shortcode
     * @return Text with converted emojis
     */
    public static String discordToMinecraft(String text, String mode) {
        // Null and empty text are returned unchanged rather than turned into an empty string.
        if (text == null || text.isEmpty()) {
            return text;
        }

        String result = text;

        // Any mode other than UNICODE or SHORTCODE, null included, returns the text unchanged.
        if ("UNICODE".equalsIgnoreCase(mode)) {
            // Convert shortcodes to unicode: :smile: -> 😄
            for (Map.Entry<String, String> entry : SHORTCODE_TO_UNICODE.entrySet()) {
                // HashMap order is unspecified, so replacements run in no fixed order. Because
                // each key is a whole ":name:" token, a plain ":smile:" still becomes its emoji
                // whatever runs first.
                result = result.replace(entry.getKey(), entry.getValue());
            }
        } else if ("SHORTCODE".equalsIgnoreCase(mode)) {
            // Convert unicode to shortcodes: 😄 -> :smile:
            for (Map.Entry<String, String> entry : UNICODE_TO_SHORTCODE.entrySet()) {
                // Replacements run one after another over the running result, so each pass sees
                // text already changed by earlier passes.
                result = result.replace(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    /**
     * Convert emojis in Minecraft message to Discord-compatible format
     * Always converts shortcodes to unicode since Discord supports both
     * @param text The text containing Minecraft emojis
     * @return Text with emojis converted to unicode (Discord supports unicode)
     */
    public static String minecraftToDiscord(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        String result = text;

        // Convert shortcodes to unicode for Discord
        for (Map.Entry<String, String> entry : SHORTCODE_TO_UNICODE.entrySet()) {
            // The same conversion as the UNICODE mode of discordToMinecraft; Unicode already in
            // the text is left as is.
            result = result.replace(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Get shortcode for a unicode emoji
     * @param unicode The unicode emoji
     * @return The shortcode or original if not found
     */
    public static String getShortcode(String unicode) {
        // Unknown input comes back as-is, so callers cannot tell a miss from a hit by the return
        // value alone.
        return UNICODE_TO_SHORTCODE.getOrDefault(unicode, unicode);
    }

    /**
     * Get unicode for a shortcode
     * @param shortcode The shortcode (e.g., :smile:)
     * @return The unicode emoji or original if not found
     */
    public static String getUnicode(String shortcode) {
        return SHORTCODE_TO_UNICODE.getOrDefault(shortcode, shortcode);
    }

    /**
     * Check if text starts and ends with :
     * @param text The text to check
     * @return true if text matches shortcode format
     */
    public static boolean isShortcode(String text) {
        // The length check rejects "::" and ":" alone; "::x:" still passes, since only the first
        // and last characters are tested.
        return text != null && text.startsWith(":") && text.endsWith(":") && text.length() > 2;
    }
}
