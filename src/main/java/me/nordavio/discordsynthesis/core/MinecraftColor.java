/*
 * Defines sixteen fixed text colors, each pairing red, green and blue components with an
 * ampersand-prefixed color code string; the values are set once by the constructor and only read
 * through the getters.
 */
package me.nordavio.discordsynthesis.core;

public enum MinecraftColor {
    BLACK(0x00, 0x00, 0x00, "&0"),
    DARK_BLUE(0x00, 0x00, 0xAA, "&1"),
    DARK_GREEN(0x00, 0xAA, 0x00, "&2"),
    DARK_AQUA(0x00, 0xAA, 0xAA, "&3"),
    DARK_RED(0xAA, 0x00, 0x00, "&4"),
    DARK_PURPLE(0xAA, 0x00, 0xAA, "&5"),
    GOLD(0xFF, 0xAA, 0x00, "&6"),
    GRAY(0xAA, 0xAA, 0xAA, "&7"),
    DARK_GRAY(0x55, 0x55, 0x55, "&8"),
    BLUE(0x55, 0x55, 0xFF, "&9"),
    GREEN(0x55, 0xFF, 0x55, "&a"),
    AQUA(0x55, 0xFF, 0xFF, "&b"),
    RED(0xFF, 0x55, 0x55, "&c"),
    LIGHT_PURPLE(0xFF, 0x55, 0xFF, "&d"),
    YELLOW(0xFF, 0xFF, 0x55, "&e"),
    WHITE(0xFF, 0xFF, 0xFF, "&f");

    /**
     * Channel components stay in 0 to 255 as written in the constants; for example GOLD holds
     * 0xFF, 0xAA, 0x00, which is 255, 170, 0.
     */
    private int r;
    private int g;
    private int b;
    /**
     * Two characters: '&' followed by one hex digit from 0 to f, one digit per constant.
     */
    private String colorCode;

    MinecraftColor(int r, int g, int b, String colorCode) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.colorCode = colorCode;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    public String getColorCode() {
        return colorCode;
    }
}
