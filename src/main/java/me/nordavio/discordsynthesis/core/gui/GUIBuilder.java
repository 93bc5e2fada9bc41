package me.nordavio.discordsynthesis.core.gui;

import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;

/**
 * Fluent builder for creating GUIs with minimal boilerplate.
 */
public class GUIBuilder {
	
	private final IDiscordSynthesis plugin;
	private final IDSPlayer player;
	private String title;
	private int size;
	/**
	 * Created lazily by the first call that needs it, using title and size as they stand at that
	 * moment. Calling title() or size() afterwards no longer changes the inventory.
	 */
	private DSInventory inventory;
	
	public GUIBuilder(final IDiscordSynthesis plugin, final IDSPlayer player) {
		this.plugin = plugin;
		this.player = player;
		this.size = 3; // Default to 3 rows (27 slots)
	}
	
	/**
	 * Sets the GUI title.
	 */
	public GUIBuilder title(final String title) {
		this.title = this.plugin.colorCode(title);
		return this;
	}
	
	/**
	 * Sets the GUI size (number of rows). Must be between 1-6.
	 */
	public GUIBuilder size(final int rows) {
		// Rows are limited to 1–6, so the inventory holds at most 54 slots.
		if (rows < 1 || rows > 6) {
			throw new IllegalArgumentException("Size must be between 1 and 6");
		}
		this.size = rows;
		return this;
	}
	
	/**
	 * Adds an item at the specified slot.
	 */
	public GUIBuilder item(final int slot, final String material, final String name, 
						   final Consumer<IDSPlayer> onClick, final String... lore) {
		this.ensureInventory();
		final DSItem item = this.plugin.createItem(material, this.plugin.colorCode(name));
		// Lore is set only when at least one line is given. An empty varargs leaves the item's
		// lore as createItem made it.
		if (lore != null && lore.length > 0) {
			final String[] coloredLore = new String[lore.length];
			for (int i = 0; i < lore.length; i++) {
				coloredLore[i] = this.plugin.colorCode(lore[i]);
			}
			item.setLore(coloredLore);
		}
		if (onClick != null) {
			// The click event is ignored, and the handler always receives the player this builder
			// was created for.
			item.setOnClick(event -> onClick.accept(this.player));
		}
		this.inventory.setItem(slot, item);
		return this;
	}
	
	/**
	 * Fills the border of the GUI with the specified material.
	 */
	public GUIBuilder fillBorder(final String material) {
		this.ensureInventory();
		final DSItem borderItem = this.plugin.createItem(material, " ");
		
		// Top and bottom rows
		for (int i = 0; i < 9; i++) {
			this.inventory.setItem(i, borderItem);
			// With 5 rows the bottom row is slots 36–44. With 1 row the top and bottom are the
			// same row and are written twice.
			this.inventory.setItem((this.size - 1) * 9 + i, borderItem);
		}
		
		// Left and right columns
		for (int i = 1; i < this.size - 1; i++) {
			this.inventory.setItem(i * 9, borderItem);
			this.inventory.setItem(i * 9 + 8, borderItem);
		}
		
		return this;
	}
	
	/**
	 * Adds navigation buttons for pagination.
	 */
	public GUIBuilder navigationButtons(final Consumer<IDSPlayer> onPrevious, 
										final Consumer<IDSPlayer> onNext,
										final int currentPage, final int totalPages) {
		this.ensureInventory();
		
		// Previous button
		if (currentPage > 1) {
			final DSItem prevButton = this.plugin.createItem("ARROW", this.plugin.colorCode("&ePrevious Page"));
			prevButton.setLore(this.plugin.colorCode("&7Page " + (currentPage - 1) + " of " + totalPages));
			prevButton.setOnClick(event -> {
				if (onPrevious != null) {
					onPrevious.accept(this.player);
				}
			});
			// Bottom-left slot, 36 for 5 rows; it replaces any border item there.
			this.inventory.setItem(this.size * 9 - 9, prevButton);
		}
		
		// Next button
		if (currentPage < totalPages) {
			final DSItem nextButton = this.plugin.createItem("ARROW", this.plugin.colorCode("&eNext Page"));
			nextButton.setLore(this.plugin.colorCode("&7Page " + (currentPage + 1) + " of " + totalPages));
			nextButton.setOnClick(event -> {
				if (onNext != null) {
					onNext.accept(this.player);
				}
			});
			// Bottom-right slot, 44 for 5 rows.
			this.inventory.setItem(this.size * 9 - 1, nextButton);
		}
		
		return this;
	}
	
	/**
	 * Adds a back button to the GUI.
	 */
	public GUIBuilder backButton(final Consumer<IDSPlayer> onBack) {
		this.ensureInventory();
		final DSItem backButton = this.plugin.createItem("BARRIER", this.plugin.colorCode("&cBack"));
		backButton.setOnClick(event -> {
			if (onBack != null) {
				onBack.accept(this.player);
			}
		});
		// Bottom-centre slot, 40 for 5 rows; it replaces any border item there.
		this.inventory.setItem(this.size * 9 - 5, backButton);
		return this;
	}
	
	/**
	 * Builds and returns the DSInventory.
	 */
	public DSInventory build() {
		this.ensureInventory();
		return this.inventory;
	}
	
	/**
	 * Builds and opens the inventory for the player.
	 */
	public void buildAndOpen() {
		this.ensureInventory();
		this.inventory.open();
	}
	
	/**
	 * Ensures the inventory is created.
	 */
	private void ensureInventory() {
		if (this.inventory == null) {
			this.inventory = this.plugin.createInventory(this.player, this.size * 9, this.title);
		}
	}
}
