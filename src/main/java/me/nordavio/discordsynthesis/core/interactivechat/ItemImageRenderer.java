/*
 * Renders a Bukkit ItemStack into an ARGB image, either as a lone inventory slot on a gray
 * container or as a slot next to a tooltip box. Which one is chosen on each call by the
 * interactive-chat show-tooltip setting. Both paths share drawSlotAt, which layers the bevelled
 * slot, the item (a texture from the optional texture manager or a coloured placeholder with a
 * shortened name), the stack count, an enchantment tint and a durability bar. The tooltip path
 * first builds its text lines with generateTooltip and measures them on a scratch context to size
 * the canvas, then draws. Until setTextureManager is called, every item is drawn as a placeholder.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class ItemImageRenderer {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;

    /**
     * The tooltip background is nearly opaque (alpha 240), and the inner border lines at alpha 80
     * blend over it to give a faint purple bevel.
     */
    private static final Color TOOLTIP_BG = new Color(0x10, 0x00, 0x10, 240);
    private static final Color TOOLTIP_BORDER_OUTER = new Color(0x10, 0x00, 0x10, 255);
    private static final Color TOOLTIP_BORDER_INNER_TOP = new Color(0x50, 0x00, 0xFF, 80);
    private static final Color TOOLTIP_BORDER_INNER_BOTTOM = new Color(0x28, 0x00, 0x7F, 80);

    /**
     * Tooltip text colours; each line's drop shadow is derived from its colour by darkenColor
     * rather than stored here.
     */
    private static final Color TEXT_WHITE = new Color(0xFF, 0xFF, 0xFF);
    private static final Color TEXT_GRAY = new Color(0xAA, 0xAA, 0xAA);
    private static final Color TEXT_AQUA = new Color(0x55, 0xFF, 0xFF);
    private static final Color TEXT_PURPLE = new Color(0xAA, 0x00, 0xAA);
    private static final Color TEXT_BLUE = new Color(0x55, 0x55, 0xFF);
    private static final Color TEXT_YELLOW = new Color(0xFF, 0xFF, 0x55);
    private static final Color TEXT_RED = new Color(0xFF, 0x55, 0x55);

    /**
     * Shadow on the top/left and highlight on the bottom/right make the slot look sunken.
     */
    private static final Color SLOT_BG = new Color(0x8B, 0x8B, 0x8B);
    private static final Color SLOT_SHADOW = new Color(0x37, 0x37, 0x37);
    private static final Color SLOT_HIGHLIGHT = new Color(0xFF, 0xFF, 0xFF);

    private static final Color CONTAINER_BG = new Color(0xC6, 0xC6, 0xC6);

    /**
     * Stays null until setTextureManager is called; drawSlotAt checks for null and falls back to
     * the placeholder.
     */
    private MinecraftTextureManager textureManager;

    public ItemImageRenderer(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    public void setTextureManager(MinecraftTextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /**
     * Queries the feature config on every call, so the chosen layout follows the current setting
     * rather than one fixed at construction.
     */
    public BufferedImage render(ItemStack stack) {
        if (config.features().getInteractiveChat().isShowTooltip()) {
            return renderWithTooltip(stack);
        }
        return renderBasic(stack);
    }

    private BufferedImage renderBasic(ItemStack stack) {
        int itemRenderSize = config.features().getInteractiveChat().getItemRenderSize();
        // The slot fills 75% of the canvas and is centred, e.g. render size 64 gives inner 48 and
        // offset 8, leaving an 8px container border on each side.
        int innerSize = (int) (itemRenderSize * 0.75);
        int offset = (itemRenderSize - innerSize) / 2;

        BufferedImage image = new BufferedImage(itemRenderSize, itemRenderSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Shape antialiasing is off and interpolation is nearest-neighbour so a scaled texture
        // keeps hard pixel edges.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        g.setColor(CONTAINER_BG);
        g.fillRect(0, 0, itemRenderSize, itemRenderSize);

        drawSlotAt(g, stack, offset, offset, innerSize);

        g.dispose();
        return image;
    }

    private BufferedImage renderWithTooltip(ItemStack stack) {
        List<TooltipLine> tooltipLines = generateTooltip(stack);
        Font tooltipFont = new Font("Monospaced", Font.PLAIN, 14);

        // The 1x1 image exists only to get FontMetrics before the final canvas size is known; it
        // is disposed once measuring is done.
        BufferedImage measureImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D measureG = measureImg.createGraphics();
        measureG.setFont(tooltipFont);
        FontMetrics fm = measureG.getFontMetrics();

        int textWidth = 0;
        for (TooltipLine line : tooltipLines) {
            textWidth = Math.max(textWidth, fm.stringWidth(line.text));
        }
        // Adds 16px: drawTooltip starts text 8px in from the box edge, and the other 8px balance
        // it on the right.
        textWidth += 16;

        int lineHeight = fm.getHeight() + 2;
        // Each line gets the font height plus 2px, plus 8px overall, e.g. 3 lines with font height
        // 17 give 3 * 19 + 8 = 65.
        int tooltipHeight = tooltipLines.size() * lineHeight + 8;
        measureG.dispose();

        int slotSize = 48;
        int slotPadding = 12;
        int slotTotalWidth = slotSize + slotPadding * 2;
        // The tooltip box starts at slotTotalWidth + 4 and is textWidth wide, so the first operand
        // leaves a 4px margin to its right; the height takes whichever is taller, the 72px slot
        // panel or the tooltip with 4px above and below.
        int totalWidth = Math.max(slotTotalWidth + textWidth + 8, textWidth + 20);
        int totalHeight = Math.max(slotSize + slotPadding * 2, tooltipHeight + 8);

        BufferedImage image = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        // Clear writes fully transparent pixels so everything outside the panel and tooltip stays
        // see-through; SrcOver must be restored or later fills would also replace pixels instead
        // of blending.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, totalWidth, totalHeight);
        g.setComposite(AlphaComposite.SrcOver);

        // A 72x72 panel with a white top/left edge and a dark bottom/right edge, giving a raised
        // look around the sunken slot.
        g.setColor(CONTAINER_BG);
        g.fillRect(0, 0, slotTotalWidth, slotSize + slotPadding * 2);
        g.setColor(new Color(0xFF, 0xFF, 0xFF));
        g.drawLine(0, 0, slotTotalWidth - 1, 0);
        g.drawLine(0, 0, 0, slotSize + slotPadding * 2 - 1);
        g.setColor(new Color(0x55, 0x55, 0x55));
        g.drawLine(0, slotSize + slotPadding * 2 - 1, slotTotalWidth - 1, slotSize + slotPadding * 2 - 1);
        g.drawLine(slotTotalWidth - 1, 0, slotTotalWidth - 1, slotSize + slotPadding * 2 - 1);

        drawSlotAt(g, stack, slotPadding, slotPadding, slotSize);

        int tooltipX = slotTotalWidth + 4;
        int tooltipY = 4;

        drawTooltip(g, tooltipLines, tooltipX, tooltipY, textWidth, tooltipHeight, tooltipFont, fm, lineHeight);

        g.dispose();
        return image;
    }

    /**
     * Drawing order matters: bevel, item, count, enchantment tint, then durability bar, so the bar
     * sits on top and the tint also washes over the count.
     */
    private void drawSlotAt(Graphics2D g, ItemStack stack, int x, int y, int size) {
        g.setColor(SLOT_SHADOW);
        // The shadow takes the full top and left edges; the highlight starts 2px in, so both
        // corners where they meet stay shadowed.
        g.fillRect(x, y, size, 2);
        g.fillRect(x, y, 2, size);
        g.setColor(SLOT_HIGHLIGHT);
        g.fillRect(x + 2, y + size - 2, size - 2, 2);
        g.fillRect(x + size - 2, y + 2, 2, size - 2);
        g.setColor(SLOT_BG);
        g.fillRect(x + 2, y + 2, size - 4, size - 4);

        int itemPadding = 4;
        // e.g. a 48px slot leaves a 40px item square inside 4px of padding.
        int itemSize = size - itemPadding * 2;

        // The placeholder is used when there is no manager or when it returns no texture for this
        // material.
        BufferedImage texture = textureManager != null ? textureManager.getItemTexture(stack.getType()) : null;

        if (texture != null) {
            g.drawImage(texture, x + itemPadding, y + itemPadding, itemSize, itemSize, null);
        } else {
            Color materialColor = MaterialColors.getColor(stack.getType());
            Color lightColor = MaterialColors.lighten(materialColor);
            Color darkColor = MaterialColors.darken(materialColor);

            g.setColor(materialColor);
            g.fillRect(x + itemPadding, y + itemPadding, itemSize, itemSize);
            g.setColor(lightColor);
            g.fillRect(x + itemPadding, y + itemPadding, itemSize, 2);
            g.fillRect(x + itemPadding, y + itemPadding, 2, itemSize);
            g.setColor(darkColor);
            g.fillRect(x + itemPadding, y + itemPadding + itemSize - 2, itemSize, 2);
            g.fillRect(x + itemPadding + itemSize - 2, y + itemPadding, 2, itemSize);

            String shortName = formatMaterialName(stack.getType());
            // The font scales with the slot but never drops below 8pt; a 48px slot gives 48 / 6 =
            // 8.
            Font nameFont = new Font("Arial", Font.BOLD, Math.max(8, size / 6));
            g.setFont(nameFont);
            FontMetrics fm = g.getFontMetrics();

            // Characters are dropped until the name plus ".." fits within itemSize - 4; the loop
            // stops at one character, so a very wide glyph may still overflow.
            if (fm.stringWidth(shortName) > itemSize - 4) {
                while (shortName.length() > 1 && fm.stringWidth(shortName + "..") > itemSize - 4) {
                    shortName = shortName.substring(0, shortName.length() - 1);
                }
                shortName = shortName + "..";
            }

            int textX = x + itemPadding + (itemSize - fm.stringWidth(shortName)) / 2;
            // Centres the baseline using the ascent only, then lifts it 2px.
            int textY = y + itemPadding + (itemSize + fm.getAscent()) / 2 - 2;

            // A translucent black copy offset by 1px acts as a drop shadow under the white text.
            g.setColor(new Color(0, 0, 0, 180));
            g.drawString(shortName, textX + 1, textY + 1);
            g.setColor(Color.WHITE);
            g.drawString(shortName, textX, textY);
        }

        // A count of 1 shows no number. The label is right-aligned 4px inside the slot edge with
        // its baseline 4px above the bottom; a 48px slot gives a max(10, 12) = 12pt font.
        if (stack.getAmount() > 1) {
            String amountStr = String.valueOf(stack.getAmount());
            Font amountFont = new Font("Arial", Font.BOLD, Math.max(10, size / 4));
            g.setFont(amountFont);
            FontMetrics amountFm = g.getFontMetrics();
            int amountX = x + size - amountFm.stringWidth(amountStr) - 4;
            int amountY = y + size - 4;
            g.setColor(new Color(0x3F, 0x3F, 0x3F));
            g.drawString(amountStr, amountX + 1, amountY + 1);
            g.setColor(Color.WHITE);
            g.drawString(amountStr, amountX, amountY);
        }

        FeaturesConfig.InteractiveChat settings = config.features().getInteractiveChat();
        // A 25% alpha purple wash followed by lighter stripes; the previous composite is saved so
        // the durability bar drawn next is opaque again.
        if (settings.isShowEnchantmentGlint() && stack.hasItemMeta() && stack.getItemMeta().hasEnchants()) {
            Composite originalComposite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
            g.setColor(new Color(0x80, 0x40, 0xFF));
            g.fillRect(x + itemPadding, y + itemPadding, itemSize, itemSize);
            g.setColor(new Color(0xC0, 0x80, 0xFF));
            // Parallel diagonal stripes every 6px, each cut to the item square: stripe si runs from
            // the top or right edge down-left to the left or bottom edge.
            for (int si = 0; si < itemSize * 2 - 1; si += 6) {
                // For itemSize 40, si runs 0, 6, …, 78; si = 6 draws from (6, 0) to (0, 6), and si
                // = 46 is clamped to run from (39, 7) to (7, 39).
                g.drawLine(x + itemPadding + Math.min(si, itemSize - 1),
                        y + itemPadding + Math.max(0, si - itemSize + 1),
                        x + itemPadding + Math.max(0, si - itemSize + 1),
                        y + itemPadding + Math.min(si, itemSize - 1));
            }
            g.setComposite(originalComposite);
        }

        // The bar appears only for materials with durability and only once damaged, so an
        // undamaged tool shows no bar.
        if (settings.isShowDurabilityBar() && stack.getType().getMaxDurability() > 0) {
            int maxDurability = stack.getType().getMaxDurability();
            int damage = getDamage(stack);
            if (damage > 0) {
                // e.g. max 250 and damage 100 give 0.6, which is yellow; with a 36px bar the fill
                // is (int) 21.6 = 21px.
                double durabilityPct = (double) (maxDurability - damage) / maxDurability;
                int barWidth = itemSize - 4;
                int fillWidth = (int) (barWidth * durabilityPct);
                int barX = x + itemPadding + 2;
                int barY = y + itemPadding + itemSize - 4;

                g.setColor(Color.BLACK);
                // A 3px black track is drawn first; the coloured 2px strip and the darker 1px
                // strip then cover it up to fillWidth, leaving the remainder black.
                g.fillRect(barX, barY, barWidth, 3);

                Color durabilityColor;
                // Above two thirds is green, above one third is yellow, otherwise red; exactly
                // 0.66 counts as yellow.
                if (durabilityPct > 0.66) {
                    durabilityColor = new Color(0x00FF00);
                } else if (durabilityPct > 0.33) {
                    durabilityColor = new Color(0xFFFF00);
                } else {
                    durabilityColor = new Color(0xFF0000);
                }

                g.setColor(durabilityColor);
                g.fillRect(barX, barY, fillWidth, 2);

                Color darkerDurability = MaterialColors.darken(durabilityColor);
                g.setColor(darkerDurability);
                g.fillRect(barX, barY + 2, fillWidth, 1);
            }
        }
    }

    /**
     * width and height are the already padded sizes from renderWithTooltip, so the fill and
     * borders cover exactly the measured box.
     */
    private void drawTooltip(Graphics2D g, List<TooltipLine> lines, int x, int y, int width, int height, Font font, FontMetrics fm, int lineHeight) {
        g.setColor(TOOLTIP_BG);
        g.fillRect(x, y, width, height);

        g.setColor(TOOLTIP_BORDER_OUTER);
        g.drawRect(x, y, width - 1, height - 1);

        g.setColor(TOOLTIP_BORDER_INNER_TOP);
        g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
        g.setColor(TOOLTIP_BORDER_INNER_BOTTOM);
        g.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
        g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);

        g.setFont(font);
        // The first baseline sits 4px plus the ascent below the top, and each line advances by
        // lineHeight, which matches the height formula used to size the box.
        int textY = y + fm.getAscent() + 4;
        for (TooltipLine line : lines) {
            // The shadow is drawn 1px right and down first, so the coloured text lands over it.
            g.setColor(darkenColor(line.color));
            g.drawString(line.text, x + 9, textY + 1);
            g.setColor(line.color);
            g.drawString(line.text, x + 8, textY);
            textY += lineHeight;
        }
    }

    /**
     * Lines come in a fixed order: name, material (only under a custom name), enchantments,
     * durability, lore, count. Index 0 is always the name.
     */
    private List<TooltipLine> generateTooltip(ItemStack stack) {
        List<TooltipLine> lines = new ArrayList<>();
        String itemName = getItemDisplayName(stack);
        Color nameColor = getNameColor(stack);

        lines.add(new TooltipLine(itemName, nameColor));

        // Under a custom name, the real material is shown in gray so the item type stays visible.
        if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
            lines.add(new TooltipLine(formatMaterialName(stack.getType()), TEXT_GRAY));
        }

        if (stack.hasItemMeta() && stack.getItemMeta().hasEnchants()) {
            // Enchantment lines follow the map's iteration order.
            for (Map.Entry<Enchantment, Integer> entry : stack.getEnchantments().entrySet()) {
                String enchantName = formatEnchantmentName(entry.getKey());
                int level = entry.getValue();
                lines.add(new TooltipLine(enchantName + " " + toRoman(level), TEXT_GRAY));
            }
        }

        if (stack.getType().getMaxDurability() > 0) {
            int maxDurability = stack.getType().getMaxDurability();
            // e.g. max 250 with damage 100 gives "Durability: 150 / 250". Unlike the bar, this
            // line also appears when the item is undamaged.
            int current = maxDurability - getDamage(stack);
            lines.add(new TooltipLine("Durability: " + current + " / " + maxDurability, TEXT_WHITE));
        }

        if (stack.hasItemMeta() && stack.getItemMeta().hasLore()) {
            List<String> lore = stack.getItemMeta().getLore();
            for (String loreLine : lore) {
                // Removes & or § followed by one formatting code character, e.g. "§aHello" becomes
                // "Hello"; only lowercase code letters match.
                String stripped = loreLine.replaceAll("[&§][0-9a-fk-or]", "");
                lines.add(new TooltipLine(stripped, TEXT_PURPLE));
            }
        }

        if (stack.getAmount() > 1) {
            lines.add(new TooltipLine("Count: " + stack.getAmount(), TEXT_GRAY));
        }

        return lines;
    }

    /**
     * Enchanted items are aqua even when they also have a custom name; yellow applies only to
     * unenchanted named items.
     */
    private Color getNameColor(ItemStack stack) {
        if (stack.hasItemMeta() && stack.getItemMeta().hasEnchants()) {
            return TEXT_AQUA;
        }
        if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
            return TEXT_YELLOW;
        }
        return TEXT_WHITE;
    }

    /**
     * Each channel is divided by 4 and alpha is kept, e.g. aqua (0x55, 0xFF, 0xFF) becomes (21,
     * 63, 63).
     */
    private Color darkenColor(Color c) {
        return new Color(c.getRed() / 4, c.getGreen() / 4, c.getBlue() / 4, c.getAlpha());
    }

    private String getItemDisplayName(ItemStack stack) {
        if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
            String displayName = stack.getItemMeta().getDisplayName();
            return displayName.replaceAll("[&§][0-9a-fk-or]", "");
        }
        return formatMaterialName(stack.getType());
    }

    private String formatMaterialName(Material material) {
        // e.g. DIAMOND_SWORD becomes "Diamond Sword".
        return capitalize(material.name().replace("_", " "));
    }

    private String formatEnchantmentName(Enchantment enchantment) {
        // Uses only the key part of the namespaced key, e.g. "fire_aspect" becomes "Fire Aspect".
        return capitalize(enchantment.getKey().getKey().replace("_", " "));
    }

    private String capitalize(String input) {
        // Null or empty input is returned unchanged; empty pieces from repeated spaces are
        // skipped, and the trailing space added after the last word is trimmed.
        if (input == null || input.isEmpty()) return input;
        String[] words = input.toLowerCase().split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1))
                        .append(" ");
            }
        }
        return result.toString().trim();
    }

    private int getDamage(ItemStack stack) {
        // Returns 0 when there is no meta or the meta is not Damageable, which the bar and
        // durability line treat as full durability.
        if (stack.hasItemMeta() && stack.getItemMeta() instanceof Damageable) {
            return ((Damageable) stack.getItemMeta()).getDamage();
        }
        return 0;
    }

    private String toRoman(int num) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Levels 1 to 10 map to numerals; anything else, including 0, negatives and 11 or more, is
        // shown as plain digits, e.g. 15 stays "15".
        return num > 0 && num <= numerals.length ? numerals[num - 1] : String.valueOf(num);
    }

    /**
     * Pairs a line's text with its colour so that drawTooltip can draw the shadow and the text
     * from the same entry.
     */
    private static class TooltipLine {
        final String text;
        final Color color;

        TooltipLine(String text, Color color) {
            this.text = text;
            this.color = color;
        }
    }
}
