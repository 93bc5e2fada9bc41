/*
 * Maps a Bukkit Material to a display color and makes lighter or darker shades of a color.
 * getColor tries three sources in order: an exact per-material color, then a color picked by
 * finding known words inside the material's enum name, then a fixed fallback chosen by whether the
 * material is edible or a block. Both lookup tables are filled once in the static initializer and
 * only read afterwards. lighten and darken shift each RGB channel of any color, including one
 * returned by getColor.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public final class MaterialColors {

    /**
     * Keys are substrings searched for inside Material.name(), not whole names, so one key covers
     * many materials; GOLD and GOLDEN, and SAND and SANDSTONE, share a color, so the scan gives
     * the same result whichever of the pair it settles on.
     */
    private static final Map<String, Color> CATEGORY_COLORS = new HashMap<>();
    /**
     * Exact per-material colors, checked before any substring match, so an entry here always beats
     * CATEGORY_COLORS for that material.
     */
    private static final Map<Material, Color> MATERIAL_OVERRIDES = new HashMap<>();

    static {
        CATEGORY_COLORS.put("DIAMOND", new Color(0x5DECF5));
        CATEGORY_COLORS.put("EMERALD", new Color(0x17DD62));
        CATEGORY_COLORS.put("GOLD", new Color(0xFCAA29));
        CATEGORY_COLORS.put("GOLDEN", new Color(0xFCAA29));
        CATEGORY_COLORS.put("IRON", new Color(0xD8D8D8));
        CATEGORY_COLORS.put("NETHERITE", new Color(0x443A3B));
        CATEGORY_COLORS.put("STONE", new Color(0x7F7F7F));
        CATEGORY_COLORS.put("COBBLESTONE", new Color(0x7A7A7A));
        CATEGORY_COLORS.put("WOOD", new Color(0x9C6D34));
        CATEGORY_COLORS.put("OAK", new Color(0xBC9862));
        CATEGORY_COLORS.put("SPRUCE", new Color(0x6B4F30));
        CATEGORY_COLORS.put("BIRCH", new Color(0xD6C68E));
        CATEGORY_COLORS.put("JUNGLE", new Color(0xA87353));
        CATEGORY_COLORS.put("ACACIA", new Color(0xC25D21));
        CATEGORY_COLORS.put("DARK_OAK", new Color(0x3E2912));
        CATEGORY_COLORS.put("CHERRY", new Color(0xE5AFBA));
        CATEGORY_COLORS.put("MANGROVE", new Color(0x773737));
        CATEGORY_COLORS.put("BAMBOO", new Color(0xCEBB47));
        CATEGORY_COLORS.put("CRIMSON", new Color(0x831E31));
        CATEGORY_COLORS.put("WARPED", new Color(0x287E72));
        CATEGORY_COLORS.put("REDSTONE", new Color(0xA80D00));
        CATEGORY_COLORS.put("LAPIS", new Color(0x2B50A6));
        CATEGORY_COLORS.put("COAL", new Color(0x2C2C2C));
        CATEGORY_COLORS.put("COPPER", new Color(0xC06840));
        CATEGORY_COLORS.put("AMETHYST", new Color(0x9B5FC4));
        CATEGORY_COLORS.put("QUARTZ", new Color(0xE8E3DB));
        CATEGORY_COLORS.put("PRISMARINE", new Color(0x5BA6A6));
        CATEGORY_COLORS.put("OBSIDIAN", new Color(0x1B0B27));
        CATEGORY_COLORS.put("GLASS", new Color(0xA8C8DB));
        CATEGORY_COLORS.put("WOOL", new Color(0xE9ECEC));
        CATEGORY_COLORS.put("LEATHER", new Color(0xC65C35));
        CATEGORY_COLORS.put("CHAINMAIL", new Color(0x6B6B6B));
        CATEGORY_COLORS.put("SAND", new Color(0xDBCFA3));
        CATEGORY_COLORS.put("SANDSTONE", new Color(0xDBCFA3));
        CATEGORY_COLORS.put("DIRT", new Color(0x866043));
        CATEGORY_COLORS.put("GRASS", new Color(0x7CBD6B));
        CATEGORY_COLORS.put("GRAVEL", new Color(0x827B77));
        CATEGORY_COLORS.put("CLAY", new Color(0xA0A7B4));
        CATEGORY_COLORS.put("BRICK", new Color(0x966153));
        CATEGORY_COLORS.put("NETHER", new Color(0x6F3535));
        CATEGORY_COLORS.put("END", new Color(0xDEDE8C));
        CATEGORY_COLORS.put("PURPUR", new Color(0xA97DA9));
        CATEGORY_COLORS.put("ICE", new Color(0x92BAFF));
        CATEGORY_COLORS.put("SNOW", new Color(0xFAFAFA));
        CATEGORY_COLORS.put("BONE", new Color(0xE3DCC5));
        CATEGORY_COLORS.put("SLIME", new Color(0x78C353));
        CATEGORY_COLORS.put("HONEY", new Color(0xEB8932));
        CATEGORY_COLORS.put("GLOWSTONE", new Color(0xFCDA6A));
        CATEGORY_COLORS.put("TNT", new Color(0xDB4B3F));
        CATEGORY_COLORS.put("FIRE", new Color(0xE45A1E));
        CATEGORY_COLORS.put("BLAZE", new Color(0xFCC849));
        CATEGORY_COLORS.put("ENDER", new Color(0x0F6B63));
        CATEGORY_COLORS.put("PHANTOM", new Color(0x455C8C));
        CATEGORY_COLORS.put("SHULKER", new Color(0x9662A2));

        // These entries cover names the substring scan would color wrongly or not at all;
        // GOLDEN_APPLE, for example, would otherwise match GOLD or GOLDEN and get 0xFCAA29 instead
        // of 0xFCBA29.
        MATERIAL_OVERRIDES.put(Material.APPLE, new Color(0xE43030));
        MATERIAL_OVERRIDES.put(Material.GOLDEN_APPLE, new Color(0xFCBA29));
        MATERIAL_OVERRIDES.put(Material.ENCHANTED_GOLDEN_APPLE, new Color(0xFCBA29));
        MATERIAL_OVERRIDES.put(Material.BREAD, new Color(0xC79E60));
        MATERIAL_OVERRIDES.put(Material.COOKED_BEEF, new Color(0xBE6A3C));
        MATERIAL_OVERRIDES.put(Material.COOKED_PORKCHOP, new Color(0xE8A070));
        MATERIAL_OVERRIDES.put(Material.COOKED_CHICKEN, new Color(0xDD9B53));
        MATERIAL_OVERRIDES.put(Material.COOKED_MUTTON, new Color(0xC47842));
        MATERIAL_OVERRIDES.put(Material.COOKED_COD, new Color(0xDBC59A));
        MATERIAL_OVERRIDES.put(Material.COOKED_SALMON, new Color(0xE88458));
        MATERIAL_OVERRIDES.put(Material.BEEF, new Color(0xA44040));
        MATERIAL_OVERRIDES.put(Material.PORKCHOP, new Color(0xEA9C98));
        MATERIAL_OVERRIDES.put(Material.CHICKEN, new Color(0xE8CEAF));
        MATERIAL_OVERRIDES.put(Material.MUTTON, new Color(0xCA3E3E));
        MATERIAL_OVERRIDES.put(Material.COD, new Color(0xC2A76B));
        MATERIAL_OVERRIDES.put(Material.SALMON, new Color(0xC44343));
        MATERIAL_OVERRIDES.put(Material.EGG, new Color(0xF1EEDB));
        MATERIAL_OVERRIDES.put(Material.ARROW, new Color(0x9E824A));
        MATERIAL_OVERRIDES.put(Material.BOW, new Color(0x9E824A));
        MATERIAL_OVERRIDES.put(Material.SHIELD, new Color(0x825832));
        MATERIAL_OVERRIDES.put(Material.TORCH, new Color(0xFCE864));
        MATERIAL_OVERRIDES.put(Material.BUCKET, new Color(0xAAAAAA));
        MATERIAL_OVERRIDES.put(Material.WATER_BUCKET, new Color(0x3F76E4));
        MATERIAL_OVERRIDES.put(Material.LAVA_BUCKET, new Color(0xD4650A));
        MATERIAL_OVERRIDES.put(Material.MILK_BUCKET, new Color(0xFAFAFA));
        MATERIAL_OVERRIDES.put(Material.COMPASS, new Color(0xC7C0B7));
        MATERIAL_OVERRIDES.put(Material.CLOCK, new Color(0xFCBA29));
        MATERIAL_OVERRIDES.put(Material.MAP, new Color(0xE8DCC8));
        MATERIAL_OVERRIDES.put(Material.BOOK, new Color(0xAE7B4B));
        MATERIAL_OVERRIDES.put(Material.PAPER, new Color(0xF2F2F2));
        MATERIAL_OVERRIDES.put(Material.EXPERIENCE_BOTTLE, new Color(0x00E08E));
        MATERIAL_OVERRIDES.put(Material.TOTEM_OF_UNDYING, new Color(0xCDAA3E));
        MATERIAL_OVERRIDES.put(Material.TRIDENT, new Color(0x66B6B6));
        MATERIAL_OVERRIDES.put(Material.ELYTRA, new Color(0xBCA8D5));
        MATERIAL_OVERRIDES.put(Material.FISHING_ROD, new Color(0x9E824A));
        MATERIAL_OVERRIDES.put(Material.NAME_TAG, new Color(0xE8DCC8));
        MATERIAL_OVERRIDES.put(Material.LEAD, new Color(0x907848));
        MATERIAL_OVERRIDES.put(Material.STRING, new Color(0xE8E8E8));
        MATERIAL_OVERRIDES.put(Material.FEATHER, new Color(0xF2F2F2));
        MATERIAL_OVERRIDES.put(Material.FLINT, new Color(0x4A4A4A));
        MATERIAL_OVERRIDES.put(Material.GUNPOWDER, new Color(0x808080));
        MATERIAL_OVERRIDES.put(Material.STICK, new Color(0x9E824A));
        MATERIAL_OVERRIDES.put(Material.WHEAT, new Color(0xD4B84A));
        MATERIAL_OVERRIDES.put(Material.SUGAR_CANE, new Color(0x8CC66C));
        MATERIAL_OVERRIDES.put(Material.CACTUS, new Color(0x5B8B33));
        MATERIAL_OVERRIDES.put(Material.KELP, new Color(0x417C46));
        MATERIAL_OVERRIDES.put(Material.MELON, new Color(0x76B032));
        MATERIAL_OVERRIDES.put(Material.PUMPKIN, new Color(0xD89023));
        MATERIAL_OVERRIDES.put(Material.CARVED_PUMPKIN, new Color(0xD89023));
        MATERIAL_OVERRIDES.put(Material.JACK_O_LANTERN, new Color(0xFCA528));

        // Without these entries every dyed wool would match the WOOL key and share its near-white
        // 0xE9ECEC.
        MATERIAL_OVERRIDES.put(Material.RED_WOOL, new Color(0xA12722));
        MATERIAL_OVERRIDES.put(Material.BLUE_WOOL, new Color(0x35399D));
        MATERIAL_OVERRIDES.put(Material.GREEN_WOOL, new Color(0x546D1B));
        MATERIAL_OVERRIDES.put(Material.YELLOW_WOOL, new Color(0xF9C627));
        MATERIAL_OVERRIDES.put(Material.PURPLE_WOOL, new Color(0x7B2FBE));
        MATERIAL_OVERRIDES.put(Material.CYAN_WOOL, new Color(0x158991));
        MATERIAL_OVERRIDES.put(Material.ORANGE_WOOL, new Color(0xF07613));
        MATERIAL_OVERRIDES.put(Material.MAGENTA_WOOL, new Color(0xBD44B3));
        MATERIAL_OVERRIDES.put(Material.LIGHT_BLUE_WOOL, new Color(0x3AAFD9));
        MATERIAL_OVERRIDES.put(Material.LIME_WOOL, new Color(0x70B919));
        MATERIAL_OVERRIDES.put(Material.PINK_WOOL, new Color(0xED8DAC));
        MATERIAL_OVERRIDES.put(Material.GRAY_WOOL, new Color(0x3E4447));
        MATERIAL_OVERRIDES.put(Material.LIGHT_GRAY_WOOL, new Color(0x8E8E86));
        MATERIAL_OVERRIDES.put(Material.BROWN_WOOL, new Color(0x724728));
        MATERIAL_OVERRIDES.put(Material.BLACK_WOOL, new Color(0x1D1D21));
        MATERIAL_OVERRIDES.put(Material.WHITE_WOOL, new Color(0xE9ECEC));

        // The lookup is by Material alone, so every potion of a given kind gets this one color
        // whatever its contents.
        MATERIAL_OVERRIDES.put(Material.POTION, new Color(0x3850B0));
        MATERIAL_OVERRIDES.put(Material.SPLASH_POTION, new Color(0x3850B0));
        MATERIAL_OVERRIDES.put(Material.LINGERING_POTION, new Color(0x3850B0));

        MATERIAL_OVERRIDES.put(Material.ENDER_PEARL, new Color(0x0F6B63));
        MATERIAL_OVERRIDES.put(Material.ENDER_EYE, new Color(0x93E543));
        MATERIAL_OVERRIDES.put(Material.NETHER_STAR, new Color(0xF5F5DC));
        MATERIAL_OVERRIDES.put(Material.BEACON, new Color(0x87E5E5));
    }

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private MaterialColors() {
    }

    /**
     * A null material passes the first lookup, since HashMap accepts a null key and returns null,
     * and then throws NullPointerException at material.name().
     */
    public static Color getColor(Material material) {
        Color override = MATERIAL_OVERRIDES.get(material);
        if (override != null) return override;

        // Enum constant names are upper case with underscores, which matches the form of every
        // CATEGORY_COLORS key.
        String name = material.name();

        // HashMap iteration order is unspecified, so when a name contains several unrelated keys
        // the winning color is not fixed; for example DIAMOND_BLOCK contains only DIAMOND, and
        // keys like END, ICE or SAND also match inside longer words.
        String key = null;
        // Every key is tested, so the cost grows with the table size. SANDSTONE_STAIRS contains
        // SAND, STONE and SANDSTONE: reaching SAND or STONE first, SANDSTONE later replaces it
        // because it contains either, and reaching SANDSTONE first nothing replaces it, so
        // SANDSTONE always wins.
        for (String candidate : CATEGORY_COLORS.keySet()) {
            // Matching is a plain substring test on the enum name, not a whole-word test, so "OAK"
            // also matches DARK_OAK_PLANKS and "STONE" matches REDSTONE or GLOWSTONE; a later key
            // that contains the one found replaces it, so DARK_OAK, REDSTONE, GLOWSTONE and
            // NETHERITE win whichever is reached first.
            if (name.contains(candidate) && (key == null || candidate.contains(key))) {
                // Two keys that do not contain each other never replace one another, so the one
                // reached first is kept.
                key = candidate;
            }
        }
        // key stays null only when no category word appears anywhere in the name; then the
        // fallbacks below decide.
        if (key != null) {
            return CATEGORY_COLORS.get(key);
        }

        // The edible test comes first, so a material that is both edible and a block gets this
        // food color rather than the block gray.
        if (material.isEdible()) return new Color(0xC08050);
        // Numerically the same gray as the STONE key.
        if (material.isBlock()) return new Color(0x7F7F7F);

        // Reached by materials with no override, no matching word, and neither edible nor a block.
        return new Color(0xA0A0A0);
    }

    /**
     * Adds 40 to each channel and caps it at 255; 0x5DECF5 (93, 236, 245) becomes (133, 255, 255).
     * The three-argument constructor makes an opaque color, so any alpha in the input is dropped.
     */
    public static Color lighten(Color color) {
        return new Color(
                Math.min(255, color.getRed() + 40),
                Math.min(255, color.getGreen() + 40),
                Math.min(255, color.getBlue() + 40)
        );
    }

    /**
     * Subtracts 40 per channel with a floor of 0; NETHERITE's 0x443A3B (68, 58, 59) becomes (28,
     * 18, 19), and OBSIDIAN's 0x1B0B27 (27, 11, 39) goes fully black. Because of the clamping,
     * darken does not always undo lighten: 236 lightens to 255 and darkens back to 215.
     */
    public static Color darken(Color color) {
        return new Color(
                Math.max(0, color.getRed() - 40),
                Math.max(0, color.getGreen() - 40),
                Math.max(0, color.getBlue() - 40)
        );
    }
}
