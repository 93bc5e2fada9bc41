package me.nordavio.discordsynthesis.spigot.hooks;

import com.nickuc.chat.api.events.PublicMessageEvent;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class nChatHook implements Listener
{
	private DiscordSynthesis main;

	public nChatHook(DiscordSynthesis main)
	{
		this.main = main;
	}

	/**
	 * HIGHEST, skipping cancelled messages, runs after other plugins, so a message they cancel (a
	 * mute or filter) is not relayed.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onMessage(PublicMessageEvent event)	
	{
		Player sender = event.getSender();
		
		// Check if player has pending report input
		if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.hasPendingInput(sender.getUniqueId()))
		{
			if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.processInput(main, new SpigotDSPlayer(sender), event.getMessage()))
			{
				// The cast is guarded because cancellation depends on the event type implementing
				// Cancellable.
				if (event instanceof org.bukkit.event.Cancellable)
					((org.bukkit.event.Cancellable) event).setCancelled(true);
				return;
			}
		}
		
		// Every message not consumed as report input is forwarded with the nChat channel name.
		main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(sender), event.getMessage(), true, event.getChannel().getName());
	}
}
