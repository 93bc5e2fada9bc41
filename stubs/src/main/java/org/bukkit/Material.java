// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

/** The item and block types the plugin names, with their vanilla durability and kind. */
public enum Material {
    /**
     * Bukkit's Material lists every vanilla item and block, but here values() and valueOf know
     * only the constants below, so a name missing from this list throws where Bukkit would find
     * it.
     */
    AIR('B'),
    APPLE('E'),
    ARROW,
    BARRIER('B'),
    BEACON('B'),
    BEDROCK('B'),
    BEEF('E'),
    BLACK_STAINED_GLASS_PANE('B'),
    BLACK_WOOL('B'),
    BLUE_WOOL('B'),
    BOOK,
    BOW(384),
    BREAD('E'),
    BROWN_WOOL('B'),
    BUCKET,
    CACTUS('B'),
    CARVED_PUMPKIN('B'),
    CHEST('B'),
    CHICKEN('E'),
    CLOCK,
    COD('E'),
    COMMAND_BLOCK('B'),
    COMPARATOR('B'),
    COMPASS,
    COOKED_BEEF('E'),
    COOKED_CHICKEN('E'),
    COOKED_COD('E'),
    COOKED_MUTTON('E'),
    COOKED_PORKCHOP('E'),
    COOKED_SALMON('E'),
    CYAN_STAINED_GLASS_PANE('B'),
    CYAN_WOOL('B'),
    DIAMOND,
    EGG,
    ELYTRA(432),
    EMERALD,
    EMERALD_BLOCK('B'),
    ENCHANTED_BOOK,
    ENCHANTED_GOLDEN_APPLE('E'),
    ENDER_EYE,
    ENDER_PEARL,
    EXPERIENCE_BOTTLE,
    FEATHER,
    FISHING_ROD(64),
    FLINT,
    GOLDEN_APPLE('E'),
    GOLD_INGOT,
    GRAY_DYE,
    GRAY_STAINED_GLASS_PANE('B'),
    GRAY_WOOL('B'),
    GREEN_WOOL('B'),
    GUNPOWDER,
    IRON_INGOT,
    JACK_O_LANTERN('B'),
    KELP('B'),
    LAVA_BUCKET,
    LEAD,
    LIGHT_BLUE_STAINED_GLASS_PANE('B'),
    LIGHT_BLUE_WOOL('B'),
    LIGHT_GRAY_WOOL('B'),
    LIME_CONCRETE('B'),
    LIME_DYE,
    LIME_WOOL('B'),
    LINGERING_POTION,
    MAGENTA_WOOL('B'),
    MAP,
    MELON('B'),
    MILK_BUCKET,
    MUTTON('E'),
    NAME_TAG,
    NETHER_STAR,
    ORANGE_CONCRETE('B'),
    ORANGE_STAINED_GLASS_PANE('B'),
    ORANGE_WOOL('B'),
    PAPER,
    PINK_WOOL('B'),
    PLAYER_HEAD('B'),
    PORKCHOP('E'),
    POTION,
    PUMPKIN('B'),
    PURPLE_STAINED_GLASS_PANE('B'),
    PURPLE_WOOL('B'),
    REDSTONE_BLOCK('B'),
    REDSTONE_LAMP('B'),
    REDSTONE_TORCH('B'),
    RED_CONCRETE('B'),
    RED_STAINED_GLASS_PANE('B'),
    RED_WOOL('B'),
    REPEATER('B'),
    SALMON('E'),
    SHIELD(336),
    SKELETON_SKULL('B'),
    SPLASH_POTION,
    STICK,
    STONE('B'),
    STRING,
    SUGAR_CANE('B'),
    TNT('B'),
    TORCH('B'),
    TOTEM_OF_UNDYING,
    TRIDENT(250),
    WATER_BUCKET,
    WHEAT,
    WHITE_STAINED_GLASS_PANE('B'),
    WHITE_WOOL('B'),
    WRITABLE_BOOK,
    YELLOW_STAINED_GLASS_PANE('B'),
    YELLOW_WOOL('B');

    private final short maxDurability;
    private final char kind;

    Material() {
        this((short) 0, ' ');
    }

    /** 'B' for a block, 'E' for food. */
    Material(char kind) {
        this((short) 0, kind);
    }

    Material(int maxDurability) {
        this((short) maxDurability, ' ');
    }

    Material(short maxDurability, char kind) {
        this.maxDurability = maxDurability;
        this.kind = kind;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isBlock() {
        return kind == 'B';
    }

    public boolean isEdible() {
        return kind == 'E';
    }
}
