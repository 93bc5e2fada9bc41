/*
 * Picks an implementation class name from the plugin's type, loads it by reflection and constructs
 * it with the plugin; an unknown type, or any failure (which is logged), yields null, so callers
 * must check the result.
 */
package me.nordavio.discordsynthesis.core.messaging;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

public class ProxyMessagingFactory {

	public static ProxyMessaging create(IDiscordSynthesis plugin) {
		final PluginType pluginType = plugin.getCore().getPluginType();
		try {
			Class<?> c = null;

			switch (pluginType) {
				case SPIGOT -> {
					c = Class.forName("me.nordavio.discordsynthesis.spigot.messaging.SpigotProxyMessaging");
				}
				case BUNGEECORD -> {
					c = Class.forName("me.nordavio.discordsynthesis.bungee.messaging.BungeeProxyMessaging");
				}
				case VELOCITY -> {
					c = Class.forName("me.nordavio.discordsynthesis.velocity.messaging.VelocityProxyMessaging");
				}
			}

			if (c == null) return null;
			// getConstructor matches plugin's exact runtime class, so the implementation needs a
			// public constructor with that parameter type.
			return (ProxyMessaging) c.getConstructor(plugin.getClass()).newInstance(plugin);
		} catch (Exception ex) {
			ErrorHandler.handle(plugin.getLogger(), ex, "Error creating ProxyMessaging",
					"pluginType", plugin.getCore().getPluginType().toString()
			);
			return null;
		}
	}
}
