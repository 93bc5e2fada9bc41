/*
 * Relays Chatty chat messages to the core events manager under the Chatty chat's name. If the
 * sender has pending report input that consumes the message, it is not relayed.
 */
package me.nordavio.discordsynthesis.spigot.hooks;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import ru.mrbrikster.chatty.api.events.ChattyMessageEvent;

public class ChattyHook implements Listener
{
	private DiscordSynthesis main;

	public ChattyHook(DiscordSynthesis main)
	{
		this.main = main;
	}

	/**
	 * LOWEST runs this handler before listeners at higher priorities, so a report reply cancelled
	 * here is already cancelled when they run.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(ChattyMessageEvent event)
	{
		Player player = event.getPlayer();
		
		// Check if player has pending report input
		if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.hasPendingInput(player.getUniqueId()))
		{
			if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.processInput(main, new SpigotDSPlayer(player), event.getMessage()))
			{
				// The cancel is guarded by the Cancellable check. If the event type does not
				// implement it, a consumed reply is not cancelled, but the return still keeps it
				// from the relay.
				if (event instanceof org.bukkit.event.Cancellable)
					((org.bukkit.event.Cancellable) event).setCancelled(true);
				return;
			}
		}
		
		main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), event.getMessage(), true, event.getChat().getName());
	}
}
