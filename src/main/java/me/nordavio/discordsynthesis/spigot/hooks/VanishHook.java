/*
 * Relays vanish and reappear events from the vanish API to the core events manager, wrapping each
 * affected player as a SpigotDSPlayer.
 */
package me.nordavio.discordsynthesis.spigot.hooks;

import de.myzelyam.api.vanish.PlayerHideEvent;
import de.myzelyam.api.vanish.PlayerShowEvent;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class VanishHook implements Listener
{
	private DiscordSynthesis main;

	public VanishHook(DiscordSynthesis main)
	{
		this.main = main;
	}

	/**
	 * Default priority and no ignoreCancelled, so hide events are forwarded even if another
	 * listener cancelled them, when the event is cancellable.
	 */
	@EventHandler
	public void onVanish(PlayerHideEvent event) 
	{
		Player player = event.getPlayer();
		main.getCore().getEventsManager().onVanish(new SpigotDSPlayer(player));
	}

	@EventHandler
	public void onAppear(PlayerShowEvent event) 
	{
		Player player = event.getPlayer();
		main.getCore().getEventsManager().onAppear(new SpigotDSPlayer(player));
	}
}
