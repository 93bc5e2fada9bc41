/*
 * Relays VentureChat messages to the core events manager under the channel's name, unless the
 * sender's pending report input consumes the text first.
 */
package me.nordavio.discordsynthesis.spigot.hooks;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import mineverse.Aust1n46.chat.api.events.VentureChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class VentureChatHook implements Listener
{
	private DiscordSynthesis main;

	public VentureChatHook(DiscordSynthesis main)
	{
		this.main = main;
	}

	/**
	 * Registered at default priority without ignoreCancelled, so when the event is cancellable, it
	 * runs whether or not another listener cancelled it.
	 */
	@EventHandler
	public void onVentureChat(VentureChatEvent event) 
	{
		// The Bukkit player comes from the VentureChat player wrapper, and its UUID keys the
		// pending input lookup.
		Player player = event.getMineverseChatPlayer().getPlayer();
		
		// Check if player has pending report input
		if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.hasPendingInput(player.getUniqueId()))
		{
			if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.processInput(main, new SpigotDSPlayer(player), event.getChat()))
			{
				if (event instanceof org.bukkit.event.Cancellable)
					((org.bukkit.event.Cancellable) event).setCancelled(true);
				return;
			}
		}
		
		main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), event.getChat(), true, event.getChannel().getName());
	}
}
