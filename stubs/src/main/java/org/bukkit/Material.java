// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

/** The item and block types the plugin names, with their vanilla durability and kind. */
public enum Material {
    AIR('B'),
    APPLE('E'),
    ARROW,
    BEACON('B'),
    BEEF('E'),
    BLACK_WOOL('B'),
    BLUE_WOOL('B'),
    BOOK,
    BOW(384),
    BREAD('E'),
    BROWN_WOOL('B'),
    BUCKET,
    CACTUS('B'),
    CARVED_PUMPKIN('B'),
    CHICKEN('E'),
    CLOCK,
    COD('E'),
    COMPARATOR('B'),
    COMPASS,
    COOKED_BEEF('E'),
    COOKED_CHICKEN('E'),
    COOKED_COD('E'),
    COOKED_MUTTON('E'),
    COOKED_PORKCHOP('E'),
    COOKED_SALMON('E'),
    CYAN_WOOL('B'),
    EGG,
    ELYTRA(432),
    ENCHANTED_GOLDEN_APPLE('E'),
    ENDER_EYE,
    ENDER_PEARL,
    EXPERIENCE_BOTTLE,
    FEATHER,
    FISHING_ROD(64),
    FLINT,
    GOLDEN_APPLE('E'),
    GRAY_DYE,
    GRAY_WOOL('B'),
    GREEN_WOOL('B'),
    GUNPOWDER,
    JACK_O_LANTERN('B'),
    KELP('B'),
    LAVA_BUCKET,
    LEAD,
    LIGHT_BLUE_WOOL('B'),
    LIGHT_GRAY_WOOL('B'),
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
    ORANGE_WOOL('B'),
    PAPER,
    PINK_WOOL('B'),
    PORKCHOP('E'),
    POTION,
    PUMPKIN('B'),
    PURPLE_WOOL('B'),
    RED_STAINED_GLASS_PANE('B'),
    RED_WOOL('B'),
    REPEATER('B'),
    SALMON('E'),
    SHIELD(336),
    SPLASH_POTION,
    STICK,
    STONE('B'),
    STRING,
    SUGAR_CANE('B'),
    TORCH('B'),
    TOTEM_OF_UNDYING,
    TRIDENT(250),
    WATER_BUCKET,
    WHEAT,
    WHITE_STAINED_GLASS_PANE('B'),
    WHITE_WOOL('B'),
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
