/*
 * Builds the top-level admin menu. After a permission check, it lays out a five-row GUI through
 * GUIBuilder with a border, a header and four buttons. Each button constructs a fresh GUI object
 * and opens it for the clicker. A status card shows figures read when the menu opens. The class
 * keeps only the plugin reference, which it passes to every submenu it creates.
 */
package me.nordavio.discordsynthesis.core.gui;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * Main admin control panel GUI for DiscordSynthesis.
 * Provides access to all management features.
 */
public class AdminPanelGUI {
	
	private final IDiscordSynthesis plugin;
	
	public AdminPanelGUI(final IDiscordSynthesis plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Opens the main admin panel menu.
	 */
	public void openMainMenu(final IDSPlayer player) {
		// If the check fails, the method returns before any inventory is built, so nothing opens.
		if (!PermissionGuard.checkPermission(this.plugin, player, "discordsynthesis.gui.adminpanel")) {
			return;
		}
		
		// This count is read once, so the status lore shows it as of opening and does not refresh
		// while the menu stays open.
		final int onlinePlayers = this.plugin.getOnlinePlayers();
		final String serverName = "Server";
		
		// Title and size must come before fillBorder, because the first fillBorder or item call
		// creates the inventory using the title and row count set so far. Five rows give 45 slots,
		// and the border covers slots 0–8, 36–44 and both side columns. Slot 4 is set after the
		// border, so it replaces the top pane in the middle.
		final GUIBuilder builder = new GUIBuilder(this.plugin, player)
			.title("&6&l\u2726 &d&lDiscordSynthesis &6&l\u2726")
			.size(5)
			.fillBorder("BLACK_STAINED_GLASS_PANE")
			
			// Header
			.item(4, "NETHER_STAR",
				"&d&lAdmin Control Panel",
				null,
				"&7Welcome, &f" + player.getName(),
				"",
				"&7Manage your Discord-Minecraft bridge",
				"&7with ease and precision")
			
			// Statistics Dashboard
			.item(11, "ENCHANTED_BOOK",
				"&b&l\u226b Statistics Dashboard",
				clicker -> new StatsDashboardGUI(this.plugin).openDashboard(clicker, 1),
				"&7\u2022 View player statistics",
				"&7\u2022 Track Discord activity",
				"&7\u2022 Monitor server metrics",
				"",
				"&e\u25b8 Click to open")
			
			// Module Control
			.item(12, "REDSTONE_LAMP",
				"&6&l\u226b Module Control",
				clicker -> new ModuleControlGUI(this.plugin).openModuleList(clicker),
				"&7\u2022 Toggle modules on/off",
				"&7\u2022 Pause modules temporarily",
				"&7\u2022 Real-time status overview",
				"",
				"&e\u25b8 Click to open")
			
			// Player Management
			.item(13, "DIAMOND",
				"&3&l\u226b Player Management",
				clicker -> new PlayerManagementGUI(this.plugin).openPlayerList(clicker, 1, PlayerManagementGUI.PlayerFilter.ALL),
				"&7\u2022 View linked accounts",
				"&7\u2022 Manage player stats",
				"&7\u2022 Reset player data",
				"",
				"&e\u25b8 Click to open")
			
			// Configuration Editor
			.item(15, "COMMAND_BLOCK",
				"&5&l\u226b Configuration",
				clicker -> new ConfigEditorGUI(this.plugin).openConfigHub(clicker),
				"&7\u2022 Reload configurations",
				"&7\u2022 View file locations",
				"&7\u2022 Quick access to settings",
				"",
				"&e\u25b8 Click to open")
			
			// Server Status Card
			.item(31, "BEACON",
				"&d&l\u25c6 Server Status",
				null,
				"&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501",
				"&bServer: &f" + (serverName != null ? serverName : "Unknown"),
				"&aOnline: &f" + onlinePlayers + " players",
				"&eVersion: &f" + this.plugin.getVersion(),
				"&dPlatform: &f" + this.plugin.getCore().getPluginType(),
				"&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
		
		// fillBorder has already created the inventory, so this call only opens it.
		builder.buildAndOpen();
	}
}
