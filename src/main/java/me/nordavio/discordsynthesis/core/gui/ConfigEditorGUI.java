/*
 * Shows a configuration hub. After a permission check, it reads the bot settings and whether a bot
 * manager exists, once only. It then builds a five-row GUI whose buttons print chat summaries
 * through MessageBuilder, open the module GUI, reload the configuration service or return to the
 * admin panel. GUIBuilder passes its own player to every click callback, so each clicker is the
 * player the hub was opened for. Reloading reopens the hub, which rebuilds its lore from the
 * reloaded settings.
 */
package me.nordavio.discordsynthesis.core.gui;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * GUI hub for viewing configuration info and reloading configuration files.
 */
public class ConfigEditorGUI {
	
	private final IDiscordSynthesis plugin;
	
	public ConfigEditorGUI(final IDiscordSynthesis plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Opens the configuration hub.
	 */
	public void openConfigHub(final IDSPlayer player) {
		// If the check fails, no hub is built. Reopening after a reload goes through this check
		// again.
		if (!PermissionGuard.hasPermission(this.plugin, player, "discordsynthesis.settings")) {
			return;
		}
		
		// A null result is handled by the two fallbacks below, which put placeholder text in place
		// of the token and activity.
		final ConfigRoot.BotSettings botSettings = new ConfigUtil(this.plugin).bot();
		// Connection status here means only that a bot manager object exists. The value is
		// captured at opening and used in both the lore and the click messages.
		final boolean botConnected = this.plugin.getCore().getBotManager() != null;
		final String token = botSettings != null ? botSettings.getToken() : "Not loaded";
		final String activity = botSettings != null ? botSettings.getActivity() : "Unknown";
		
		// Slots 10, 12, 14 and 16 fill the second row, and 30 and 32 fill the fourth, all inside
		// the purple border. backButton places its barrier at slot 40 (45 minus 5), the centre of
		// the bottom border.
		new GUIBuilder(this.plugin, player)
			.title("&5&l\u2699 &d&lConfiguration &5&l\u2699")
			.size(5)
			.fillBorder("PURPLE_STAINED_GLASS_PANE")
			
			// Bot Settings
			.item(10, "ENCHANTED_BOOK",
				"&b&l\u25c6 Bot Settings",
				clicker -> {
					// Sends five chat lines, one MessageBuilder each. They use values captured
					// when the hub opened rather than rereading the settings.
					MessageBuilder.create(this.plugin)
						.text("&6\u2501\u2501\u2501\u2501 Bot Configuration \u2501\u2501\u2501\u2501")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&bStatus: &f" + (botConnected ? "\u2713 Connected" : "\u2717 Disconnected"))
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&bActivity: &f" + activity)
						.sendTo(clicker);
					// A token longer than 20 characters shows its first 20 plus an ellipsis. A
					// 30-character token prints 20 characters then "...", while one of 20 or fewer
					// prints whole.
					MessageBuilder.create(this.plugin)
						.text("&bToken: &f" + (token.length() > 20 ? token.substring(0, 20) + "..." : token))
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&7Edit in: &fconfig.yml &7\u2192 &fbotSettings")
						.sendTo(clicker);
				},
				"&7Bot token & connection",
				"&7Activity status & presence",
				"",
				"&bStatus: &f" + (botConnected ? "\u2713 Connected" : "\u2717 Disconnected"),
				"",
				"&7Edit in: &fconfig.yml",
				"&e\u25b8 Click for details")
			
			// Module Settings
			.item(12, "REDSTONE_LAMP",
				"&a&l\u25c6 Module Settings",
				clicker -> new ModuleControlGUI(this.plugin).openModuleList(clicker),
				"&7Enable/disable & pause modules",
				"&7Chat sync, commands, events...",
				"",
				"&7Managed through module GUI",
				"",
				"&e\u25b8 Click to open")
			
			// Channel Settings
			.item(14, "WRITABLE_BOOK",
				"&e&l\u25c6 Channel Settings",
				clicker -> this.showChannelConfig(clicker),
				"&7Discord channel IDs",
				"&7for logs & notifications",
				"",
				"&7Edit in: &fchannels.yml",
				"&e\u25b8 Click to view")
			
			// Database Settings
			.item(16, "CHEST",
				"&3&l\u25c6 Database Settings",
				clicker -> this.showDatabaseConfig(clicker),
				"&7Database connection info",
				"&7Type, host, credentials",
				"",
				"&7Edit in: &fconfig.yml &7\u2192 &fdatabase",
				"&e\u25b8 Click to view")
			
			// Reload All Configs
			.item(30, "REDSTONE_TORCH",
				"&c&l\u27f3 Reload Configuration",
				clicker -> this.plugin.scheduleTask(() -> {
					// This runs inside the task passed to scheduleTask. After the service reloads,
					// the confirmation goes to the player the hub was opened for, and the hub is
					// rebuilt so bot status, token and activity are read again.
					this.plugin.getCore().getConfigurationService().reload();
					MessageBuilder.create(this.plugin)
						.text("&a\u2713 Configuration reloaded successfully!")
						.sendTo(player);
					this.openConfigHub(player);
				}),
				"&7Reload all config files",
				"&7from disk",
				"",
				"&c\u26a0 &7This will apply any",
				"&7changes made to config files",
				"",
				"&e\u25b8 Click to reload")
			
			// Config File Locations
			.item(32, "PAPER",
				"&6&l\u25c6 Edit Config Files",
				clicker -> {
					// Prints a fixed list of file names and how to apply edits. Nothing here reads
					// the configuration.
					MessageBuilder.create(this.plugin)
						.text("&6\u2501\u2501\u2501\u2501 Configuration Files \u2501\u2501\u2501\u2501")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&econfig.yml &7- Core settings, bot, database")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&echannels.yml &7- Discord channel IDs")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&emessages.yml &7- All user-facing messages")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&efeatures.yml &7- Feature-specific settings")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&7Edit files in &fplugins/DiscordSynthesis/")
						.sendTo(clicker);
					MessageBuilder.create(this.plugin)
						.text("&7Then use &f/ds reload &7or the reload button")
						.sendTo(clicker);
				},
				"&7List of all config files",
				"&7and how to edit them",
				"",
				"&e\u25b8 Click for info")
			
			// Back button
			.backButton(clicker -> new AdminPanelGUI(this.plugin).openMainMenu(clicker))
			.buildAndOpen();
	}
	
	/**
	 * Shows channel configuration info.
	 */
	private void showChannelConfig(final IDSPlayer player) {
		new ConfigUtil(this.plugin);
		
		// Sends static guidance only; no channel IDs are read or listed.
		MessageBuilder.create(this.plugin)
			.text("&6\u2501\u2501\u2501\u2501 Channel Configuration \u2501\u2501\u2501\u2501")
			.sendTo(player);
		MessageBuilder.create(this.plugin)
			.text("&7Channels are configured in &fchannels.yml")
			.sendTo(player);
		MessageBuilder.create(this.plugin)
			.text("&7Each channel ID links to a Discord channel")
			.sendTo(player);
		MessageBuilder.create(this.plugin)
			.text("&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
			.sendTo(player);
		MessageBuilder.create(this.plugin)
			.text("&7Edit &fchannels.yml &7then reload config")
			.sendTo(player);
	}
	
	/**
	 * Shows database configuration info.
	 */
	private void showDatabaseConfig(final IDSPlayer player) {
		// A null result takes the else branch below, which prints a single not-loaded line between
		// the same header and footer.
		final ConfigRoot.DatabaseSettings db = new ConfigUtil(this.plugin).database();
		
		MessageBuilder.create(this.plugin)
			.text("&6\u2501\u2501\u2501\u2501 Database Configuration \u2501\u2501\u2501\u2501")
			.sendTo(player);
		
		if (db != null) {
			// Prints five fields in fixed order: type, host, port, database name and username.
			MessageBuilder.create(this.plugin)
				.text("&bType: &f" + db.getType())
				.sendTo(player);
			MessageBuilder.create(this.plugin)
				.text("&bHost: &f" + db.getHost())
				.sendTo(player);
			MessageBuilder.create(this.plugin)
				.text("&bPort: &f" + db.getPort())
				.sendTo(player);
			MessageBuilder.create(this.plugin)
				.text("&bDatabase: &f" + db.getDatabase())
				.sendTo(player);
			MessageBuilder.create(this.plugin)
				.text("&bUsername: &f" + db.getUsername())
				.sendTo(player);
		} else {
			MessageBuilder.create(this.plugin)
				.text("&cDatabase configuration not loaded")
				.sendTo(player);
		}
		
		// The footer and edit hint are sent in both branches.
		MessageBuilder.create(this.plugin)
			.text("&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
			.sendTo(player);
		MessageBuilder.create(this.plugin)
			.text("&7Edit in: &fconfig.yml &7\u2192 &fdatabase")
			.sendTo(player);
	}
}
