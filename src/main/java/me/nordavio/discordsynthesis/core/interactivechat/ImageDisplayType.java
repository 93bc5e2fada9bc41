package me.nordavio.discordsynthesis.core.interactivechat;

/**
 * What a chat placeholder shows, which picks the renderer: ITEM uses the item renderer, the other
 * two the inventory renderer.
 */
public enum ImageDisplayType {
    /**
     * The lower-cased name starts the attachment file name, e.g. "item_3.png".
     */
    ITEM,
    INVENTORY,
    ENDERCHEST
}
