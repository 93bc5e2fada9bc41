// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas.mask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.ipvp.canvas.Menu;

/** Fills a menu's slots from rows of characters, each naming an item; unnamed characters are skipped. */
public class RecipeMask {
    private final Map<Character, ItemStack> items;
    private final List<String> rows;

    private RecipeMask(Map<Character, ItemStack> items, List<String> rows) {
        this.items = items;
        this.rows = rows;
    }

    public static RecipeMaskBuilder builder(Menu menu) {
        // The menu argument is unused here; canvas's builder takes the menu's dimensions from it.
        return new RecipeMaskBuilder();
    }

    public void apply(Menu menu) {
        for (int row = 0; row < rows.size(); row++) {
            String pattern = rows.get(row);
            for (int col = 0; col < pattern.length(); col++) {
                ItemStack item = items.get(pattern.charAt(col));
                if (item != null) {
                    menu.getSlot(row + 1, col + 1).setItemTemplate(viewer -> item.clone());
                }
            }
        }
    }

    public static class RecipeMaskBuilder {
        private final Map<Character, ItemStack> items = new HashMap<>();
        private final List<String> rows = new ArrayList<>();

        public RecipeMaskBuilder item(char key, ItemStack item) {
            items.put(key, item);
            return this;
        }

        /** Adds the next row. */
        public RecipeMaskBuilder pattern(String row) {
            rows.add(row);
            return this;
        }

        public RecipeMask build() {
            return new RecipeMask(new HashMap<>(items), new ArrayList<>(rows));
        }
    }
}
