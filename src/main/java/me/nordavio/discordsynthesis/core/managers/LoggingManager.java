/*
 * Sends a debug message to each output listed in the events config: the console, a Discord channel
 * or a webhook. Nothing is sent when logging is disabled.
 */
package me.nordavio.discordsynthesis.core.managers;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

/**
 * Manages logging to config-specified mediums
 */
public class LoggingManager {
	
	private final IDiscordSynthesis plugin;
	private final ConfigUtil config;
	
	public LoggingManager(IDiscordSynthesis plugin) {
		this.plugin = plugin;
		this.config = new ConfigUtil(plugin);
	}
	
	public void log(String message) {
		// Config is read on every call, so changed log settings apply to the next message.
		if (config.events().isEnableLogs()) {
			for (FeaturesConfig.LogType logType : config.events().getLogTypes()) {
				switch (logType) {
					case CONSOLE -> plugin.logConsole("[DEBUG] " + message);
					case DISCORD_TEXT -> {
						// Both Discord outputs are skipped while the core has no bot, which keeps
						// logging usable before the bot exists.
						if (plugin.getCore().getDiscordBot() != null) {
							plugin.getCore().getDiscordBot().sendMessageAsync(config.events().getLoggingDiscordChannelId(), message);
						}
					}
					case DISCORD_WEBHOOK -> {
						if (plugin.getCore().getDiscordBot() != null) {
							plugin.getCore().getDiscordBot().sendWebhookMessage(config.events().getLoggingWebhookUrl(), message);
						}
					}
				}
				
			}
			
		}
	}
	
	public void log(Exception e) {
		log("Exception was thrown: " + e);
	}
	
}
