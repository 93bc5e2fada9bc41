// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount and a meta copy-on-read like Bukkit's. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy; changes reach the stack only through {@link #setItemMeta}. Null for AIR, as in Bukkit. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new Meta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : ((Meta) itemMeta).clone();
        return true;
    }

    /** Items carry no enchantments here, since nothing can add them. */
    public Map<Enchantment, Integer> getEnchantments() {
        return Map.of();
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Every item's meta is also Damageable, as on a real server. */
    private static final class Meta implements Damageable, Cloneable {
        private String displayName;
        private List<String> lore;
        private int damage;

        boolean isEmpty() {
            return displayName == null && lore == null && damage == 0;
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null;
        }

        @Override
        public List<String> getLore() {
            // Lore comes back unmodifiable here, while Bukkit hands out a modifiable copy.
            return lore;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : List.copyOf(lore);
        }

        @Override
        public boolean hasEnchants() {
            // Always false here; Bukkit's meta reports true once the item carries enchantments.
            return false;
        }

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public Meta clone() {
            try {
                return (Meta) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
