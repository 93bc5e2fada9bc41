/*
 * Renders a plain diamond and a diamond whose item meta reports enchantments, then compares the
 * two images pixel by pixel: every pixel of the item square must differ and every pixel outside it
 * must match. The plugin is a dynamic proxy that hands out a temporary folder and a logger and
 * answers any other call with the Core, whose ConfigurationService is initialized in that folder.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.Core;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.services.ConfigurationService;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An [item] picture; the stand-in items carry no enchantments, so one is made here. */
class ItemImageRendererTest {

    @Test
    void enchantmentGlintStaysOnTheItem(@TempDir Path folder) {
        // A one-element array lets the handler read the Core, which is set only after the service
        // is initialized; until then, other calls get null.
        Core[] core = new Core[1];
        IDiscordSynthesis plugin = (IDiscordSynthesis) Proxy.newProxyInstance(IDiscordSynthesis.class.getClassLoader(),
                new Class<?>[]{IDiscordSynthesis.class}, (p, m, a) -> switch (m.getName()) {
                    case "getPluginDataFolder" -> folder.toFile();
                    case "getLogger" -> Logger.getLogger("test");
                    default -> core[0];
                });
        ConfigurationService service = new ConfigurationService(plugin);
        service.initialize();
        core[0] = new Core(plugin, null) {
            @Override
            public ConfigurationService getConfigurationService() {
                return service;
            }
        };
        ItemImageRenderer renderer = new ItemImageRenderer(plugin);
        ItemStack enchanted = new ItemStack(Material.DIAMOND) {
            @Override
            public boolean hasItemMeta() {
                return true;
            }

            @Override
            public ItemMeta getItemMeta() {
                return (ItemMeta) Proxy.newProxyInstance(ItemMeta.class.getClassLoader(), new Class<?>[]{ItemMeta.class},
                        (p, m, a) -> m.getName().equals("hasEnchants") ? true : m.getReturnType() == boolean.class ? false : null);
            }
        };
        BufferedImage plain = renderer.render(new ItemStack(Material.DIAMOND));
        BufferedImage glint = renderer.render(enchanted);

        // The slot panel is 72px square; the item inside it covers 16..55 on both axes.
        for (int px = 0; px < 72; px++) {
            for (int py = 0; py < 72; py++) {
                // The range 16 up to but not including 56 gives a 40-pixel square on each axis.
                boolean onItem = px >= 16 && px < 56 && py >= 16 && py < 56;
                if (onItem) {
                    assertNotEquals(plain.getRGB(px, py), glint.getRGB(px, py), px + "," + py);
                } else {
                    assertEquals(plain.getRGB(px, py), glint.getRGB(px, py), px + "," + py);
                }
            }
        }
    }
}
