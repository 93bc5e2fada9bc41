/*
 * An immutable value object that is filled in through its nested Builder. Each Builder setter
 * stores one field and returns the builder, so calls can be chained in any order. build then
 * copies every field into a new instance in one step. Nothing is checked or defaulted along the
 * way, so an unset int stays 0 and an unset reference stays null. The caller decides from the type
 * which of itemStack and inventory to fill.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One shared item, inventory or ender chest from a chat message. ITEM entries carry an item
 * stack, the others an inventory; position keeps the images in placeholder order.
 */
public class ImageDisplayData {

    /**
     * The key for a display. InteractiveChatManager passes it to registry.createPlaceholder to
     * find the token, and uses it to store and look up the rendered PNG. It is also part of the
     * upload file name, so id 7 of type ITEM becomes item_7.png.
     */
    private final int id;
    private final UUID playerUuid;
    private final String playerName;
    private final int position;
    private final ImageDisplayType type;
    private final String title;
    private final ItemStack itemStack;
    private final Inventory inventory;

    /**
     * Private, so instances come only from Builder.build. The fields are final and are assigned
     * once, but ItemStack and Inventory are stored as the same references the builder held, not as
     * copies.
     */
    private ImageDisplayData(Builder builder) {
        this.id = builder.id;
        this.playerUuid = builder.playerUuid;
        this.playerName = builder.playerName;
        this.position = builder.position;
        this.type = builder.type;
        this.title = builder.title;
        this.itemStack = builder.itemStack;
        this.inventory = builder.inventory;
    }

    public int getId() {
        return id;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getPosition() {
        return position;
    }

    public ImageDisplayType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public static class Builder {
        private int id;
        private UUID playerUuid;
        private String playerName;
        private int position;
        private ImageDisplayType type;
        private String title;
        private ItemStack itemStack;
        private Inventory inventory;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder playerUuid(UUID playerUuid) {
            this.playerUuid = playerUuid;
            return this;
        }

        public Builder playerName(String playerName) {
            this.playerName = playerName;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public Builder type(ImageDisplayType type) {
            this.type = type;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder itemStack(ItemStack itemStack) {
            this.itemStack = itemStack;
            return this;
        }

        public Builder inventory(Inventory inventory) {
            this.inventory = inventory;
            return this;
        }

        /**
         * No field is checked here. A builder with nothing set yields id 0, position 0 and null
         * for every reference field.
         */
        public ImageDisplayData build() {
            return new ImageDisplayData(this);
        }
    }
}
