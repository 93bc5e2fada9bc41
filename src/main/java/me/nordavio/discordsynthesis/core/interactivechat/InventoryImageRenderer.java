/*
 * Draws a Bukkit inventory into an ARGB image styled like a Minecraft container. render reads the
 * interactive-chat config for scale and item cap, sizes a 9-column grid in unscaled pixels, then
 * scales the Graphics2D so every later draw call works in base units. It paints the beveled
 * background and the title, then each slot in row-major order; a slot shows a texture from the
 * optional texture manager or a colored square with a short label, then overlays the count, glint
 * and durability bar that the config enables. setTextureManager must be called before render for
 * textures to appear; until then every item uses the colored fallback.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/**
 * Renders inventory images in Minecraft container style.
 * Features: beveled backgrounds, 3D slots, item textures with colored fallback,
 * enchantment glint, durability bars, item counts.
 */
public class InventoryImageRenderer {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * Set after construction through setTextureManager; while null, drawItemInSlot always takes
     * the colored-square fallback.
     */
    private MinecraftTextureManager textureManager;


    private static final Color BG_COLOR         = new Color(0xC6C6C6); // Classic gray
    private static final Color BG_SHADOW         = new Color(0x555555);
    private static final Color BG_HIGHLIGHT      = new Color(0xFFFFFF);


    private static final Color SLOT_BG           = new Color(0x8B8B8B);
    private static final Color SLOT_SHADOW       = new Color(0x373737);
    private static final Color SLOT_HIGHLIGHT    = new Color(0xFFFFFF);


    private static final Color TITLE_COLOR = new Color(0x404040);


    /**
     * One 16px interior plus a 1px border on each side, so adjacent slots tile with no gap.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_INNER = 16;
    private static final int SLOT_GAP = 0;
    private static final int MARGIN = 7;
    private static final int TITLE_HEIGHT = 14;
    private static final int TITLE_MARGIN_BOTTOM = 4;

    public InventoryImageRenderer(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }


    public void setTextureManager(MinecraftTextureManager textureManager) {
        this.textureManager = textureManager;
    }

    public BufferedImage render(Inventory inventory, String title) {
        FeaturesConfig.InteractiveChat cfg = config.features().getInteractiveChat();

        double scale = cfg.getInventoryRenderScale();
        // Slots at or beyond this index are never drawn, even if they hold items.
        int maxItems = Math.min(inventory.getSize(), cfg.getMaxInventoryItems());

        int cols = 9;
        // Rounds up so a partial last row still gets space: 27 items give 3 rows, 28 give 4. With
        // 0 items, rows is 0 and only the background and title are drawn.
        int rows = (int) Math.ceil((double) maxItems / cols);

        int invGridWidth = cols * SLOT_SIZE;
        int invGridHeight = rows * SLOT_SIZE;

        // For 27 items: width = 162 + 14 = 176 and height = 54 + 14 + 4 + 14 = 86, before scaling.
        int width  = invGridWidth + 2 * MARGIN;
        int height = invGridHeight + TITLE_HEIGHT + TITLE_MARGIN_BOTTOM + 2 * MARGIN;

        // The cast truncates, so scale 1.5 turns height 86 into 129.
        int totalWidth = (int)(width * scale);
        int totalHeight = (int)(height * scale);

        BufferedImage image = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Nearest-neighbor keeps small pixel-art textures sharp when the scale transform enlarges
        // them.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        // Applied after the image is sized, so all drawing below uses the unscaled coordinates
        // computed above.
        g.scale(scale, scale);

        drawContainerBackground(g, width, height);
        drawTitle(g, title);

        int gridStartX = MARGIN;
        int gridStartY = MARGIN + TITLE_HEIGHT + TITLE_MARGIN_BOTTOM;

        drawInventoryGrid(g, inventory, gridStartX, gridStartY, cols, rows, maxItems, cfg);

        g.dispose();
        return image;
    }

    /**
     * Builds a two-pixel bevel: highlight rows along the top and left, shadow rows along the
     * bottom and right, drawn highlight first so the shadow wins where they overlap.
     */
    private void drawContainerBackground(Graphics2D g, int width, int height) {
        g.setColor(BG_COLOR);
        g.fillRect(0, 0, width, height);

        g.setColor(BG_HIGHLIGHT);
        g.fillRect(0, 0, width, 1);
        g.fillRect(0, 0, 1, height);
        // Second highlight ring, inset by one pixel, makes the bevel two pixels thick.
        g.fillRect(1, 1, width - 2, 1);
        g.fillRect(1, 1, 1, height - 2);
        g.setColor(BG_SHADOW);
        g.fillRect(1, height - 1, width - 1, 1);
        g.fillRect(width - 1, 1, 1, height - 1);

        g.fillRect(2, height - 2, width - 3, 1);
        g.fillRect(width - 2, 2, 1, height - 3);
        g.setColor(BG_SHADOW); 
        // Sets the bottom-left and top-right corner pixels to the shadow color.
        g.fillRect(0, height - 1, 1, 1);
        g.fillRect(width - 1, 0, 1, 1);
    }

    private void drawTitle(Graphics2D g, String title) {
        g.setFont(new Font("Arial", Font.BOLD, 10));
        g.setColor(TITLE_COLOR);
        // Baseline at y = 17 keeps the text inside the 14px title band that starts at y = 7.
        g.drawString(title, MARGIN + 1, MARGIN + 10);
    }

    private void drawInventoryGrid(Graphics2D g, Inventory inventory,
                                   int startX, int startY,
                                   int cols, int rows, int maxItems,
                                   FeaturesConfig.InteractiveChat cfg) {
        // Slot i maps to column i % 9 and row i / 9; for i = 10 that is column 1, row 1, drawn at
        // (25, 43) since the grid starts at (7, 25).
        for (int i = 0; i < maxItems; i++) {
            int col = i % cols;
            int row = i / cols;

            int slotX = startX + col * SLOT_SIZE;
            int slotY = startY + row * SLOT_SIZE;

            ItemStack item = inventory.getItem(i);
            drawSlot(g, item, slotX, slotY, cfg);
        }
    }

    private void drawSlot(Graphics2D g, ItemStack item, int x, int y,
                          FeaturesConfig.InteractiveChat cfg) {
        // Draw 3D sunken slot background
        // Top-left shadow (dark)
        g.setColor(SLOT_SHADOW);
        // Shadow on top and left gives the sunken look; the highlight below starts one pixel in so
        // those corners stay dark.
        g.fillRect(x, y, SLOT_SIZE, 1);
        g.fillRect(x, y, 1, SLOT_SIZE);

        // Bottom-right highlight (light)
        g.setColor(SLOT_HIGHLIGHT);
        g.fillRect(x + 1, y + SLOT_SIZE - 1, SLOT_SIZE - 1, 1);
        g.fillRect(x + SLOT_SIZE - 1, y + 1, 1, SLOT_SIZE - 1);

        // Fill slot interior
        g.setColor(SLOT_BG);
        // Covers every pixel between the borders, also serving as the empty-slot look.
        g.fillRect(x + 1, y + 1, SLOT_INNER, SLOT_INNER);

        // Draw item if present
        if (item != null && item.getType() != Material.AIR) {
            drawItemInSlot(g, item, x + 1, y + 1, cfg);
        }
    }

    private void drawItemInSlot(Graphics2D g, ItemStack item, int slotX, int slotY,
                                FeaturesConfig.InteractiveChat cfg) {
        int itemSize = SLOT_INNER;  // 16px

        // Try to get texture, fallback to colored square
        BufferedImage texture = textureManager != null ? textureManager.getItemTexture(item.getType()) : null;

        if (texture != null) {
            // Draws the texture at 14x14, one pixel inside the 16px interior.
            g.drawImage(texture, slotX + 1, slotY + 1, itemSize - 2, itemSize - 2, null);
        } else {
            // Fallback: colored square with 3D effect
            int inset = 1;
            // With a 1px inset on both sides the square is 14px.
            int innerSize = itemSize - 2 * inset;

            Color baseColor = MaterialColors.getColor(item.getType());
            Color lightColor = MaterialColors.lighten(baseColor);
            Color darkColor = MaterialColors.darken(baseColor);

            g.setColor(baseColor);
            g.fillRect(slotX + inset, slotY + inset, innerSize, innerSize);

            g.setColor(lightColor);
            g.fillRect(slotX + inset, slotY + inset, innerSize, 1);
            g.fillRect(slotX + inset, slotY + inset, 1, innerSize);

            g.setColor(darkColor);
            g.fillRect(slotX + inset, slotY + inset + innerSize - 1, innerSize, 1);
            g.fillRect(slotX + inset + innerSize - 1, slotY + inset, 1, innerSize);

            String shortName = getShortName(item.getType());
            Font labelFont = new Font("Arial", Font.BOLD, 6);
            g.setFont(labelFont);
            FontMetrics fm = g.getFontMetrics();
            // Centers the label in the square: a label 8px wide gives tx = slotX + 1 + 3.
            int tx = slotX + inset + (innerSize - fm.stringWidth(shortName)) / 2;
            int ty = slotY + inset + (innerSize + fm.getAscent()) / 2 - 1;

            g.setColor(new Color(0, 0, 0, 150));
            // A translucent black copy one pixel down-right acts as a drop shadow under the white
            // text.
            g.drawString(shortName, tx + 1, ty + 1);
            g.setColor(Color.WHITE);
            g.drawString(shortName, tx, ty);
        }

        // Item count for stacks > 1
        if (cfg.isShowItemCount() && item.getAmount() > 1) {
            String countText = String.valueOf(item.getAmount());
            Font countFont = new Font("Arial", Font.BOLD, 8);
            g.setFont(countFont);
            FontMetrics fm = g.getFontMetrics();

            // Bottom-right corner
            int tx = slotX + SLOT_INNER - fm.stringWidth(countText) - 1;
            int ty = slotY + SLOT_INNER - 2;

            g.setColor(new Color(0x3F3F3F));
            g.drawString(countText, tx + 1, ty + 1);
            g.setColor(Color.WHITE);
            g.drawString(countText, tx, ty);
        }

        // Enchantment glint
        if (cfg.isShowEnchantmentGlint() && item.hasItemMeta()
                && item.getItemMeta().hasEnchants()) {
            int inset = 1;
            int innerSize = itemSize - 2 * inset;

            // A faint purple tint first, then brighter diagonal stripes over the same 14px square.
            g.setColor(new Color(128, 64, 204, 50));
            g.fillRect(slotX + inset, slotY + inset, innerSize, innerSize);

            g.setColor(new Color(160, 96, 255, 70));
            int diagStep = 4;
            // d runs -14, -10, -6, -2, 2, 6, 10, giving seven parallel lines; ends are clamped to
            // offset 13 so lines stay inside the square. For d = 2 the line runs from offset (2,
            // 0) to (13, 12).
            for (int d = -innerSize; d < innerSize; d += diagStep) {
                int sx = slotX + inset + Math.max(0, d);
                int sy = slotY + inset + Math.max(0, -d);
                int ex = slotX + inset + Math.min(innerSize - 1, d + innerSize);
                int ey = slotY + inset + Math.min(innerSize - 1, innerSize - d);
                g.drawLine(sx, sy, ex, ey);
            }
        }

        // Durability bar
        if (cfg.isShowDurabilityBar() && item.getType().getMaxDurability() > 0) {
            int maxDura = item.getType().getMaxDurability();
            int damage = getDamage(item);
            // Damage comes only from item meta, so undamaged items and items without Damageable
            // meta show no bar.
            if (damage > 0) {
                int inset = 1;
                int innerSize = itemSize - 2 * inset;
                int barX = slotX + inset;
                // Places the 2px-tall bar on interior rows 12 and 13, just above the slot's bottom
                // border.
                int barY = slotY + inset + innerSize - 3;
                int barWidth = innerSize;

                drawDurabilityBar(g, barX, barY, barWidth, maxDura - damage, maxDura);
            }
        }
    }

    private void drawDurabilityBar(Graphics2D g, int x, int y, int width, int current, int max) {
        // max is above zero here because the caller only reaches this with a positive max
        // durability.
        double pct = (double) current / max;
        // A 14px input leaves a 10px track starting 2px in; max 250 and current 100 give pct 0.4,
        // 4 filled pixels, yellow.
        int barWidth = width - 4;
        int barHeight = 2;
        int filledWidth = (int)(barWidth * pct);

        g.setColor(Color.BLACK);
        g.fillRect(x + 2, y, barWidth, barHeight);

        Color barColor;
        // Above two thirds is green, above one third yellow, otherwise red.
        if (pct > 0.66) {
            barColor = new Color(0x00FF00);
        } else if (pct > 0.33) {
            barColor = new Color(0xFFFF00);
        } else {
            barColor = new Color(0xFF0000);
        }

        g.setColor(barColor);
        // Top row in the full color, bottom row darkened, for a two-tone bar.
        g.fillRect(x + 2, y, filledWidth, 1);
        g.setColor(MaterialColors.darken(barColor));
        g.fillRect(x + 2, y + 1, filledWidth, 1);
    }

    /**
     * Strips common suffixes anywhere in the name, then abbreviates: DIAMOND_SWORD gives DS,
     * IRON_INGOT gives IRON, STONE gives STON.
     */
    private String getShortName(Material material) {
        String name = material.name().replace("_BLOCK", "")
                                     .replace("_ORE", "")
                                     .replace("_INGOT", "")
                                     .replace("_NUGGET", "");
        String[] parts = name.split("_");
        if (parts.length == 1) {
            return parts[0].length() > 4 ? parts[0].substring(0, 4) : parts[0];
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Empty pieces from adjacent or leading underscores contribute no letter.
            if (!part.isEmpty()) {
                sb.append(part.charAt(0));
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 when the stack has no meta or its meta is not Damageable.
     */
    private int getDamage(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta() instanceof Damageable) {
            return ((Damageable) item.getItemMeta()).getDamage();
        }
        return 0;
    }
}
