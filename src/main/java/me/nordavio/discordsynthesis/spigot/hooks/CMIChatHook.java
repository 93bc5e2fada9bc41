package me.nordavio.discordsynthesis.spigot.hooks;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Containers.CMIUser;

import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Forwards chat to the core only for players in a CMI chat room; a message taken as pending report
 * input is cancelled and not forwarded.
 */
public class CMIChatHook implements Listener
{
	private DiscordSynthesis main;

	public CMIChatHook(DiscordSynthesis main)
	{
		this.main = main;
	}

	/**
	 * HIGHEST, skipping cancelled messages, runs after other plugins, so a message they cancel (a
	 * mute, a filter or the authorization chat block) is not relayed.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onChat(AsyncPlayerChatEvent event)
	{
		Player player = event.getPlayer();
		
		// Check if player has pending report input
		if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.hasPendingInput(player.getUniqueId()))
		{
			if (me.nordavio.discordsynthesis.core.reporting.ReportInputHandler.processInput(main, new SpigotDSPlayer(player), event.getMessage()))
			{
				event.setCancelled(true);
				return;
			}
		}
		
		// Players outside a CMI chat room return here, so ordinary chat never reaches
		// onChatMessage from this hook.
		CMIUser user = CMI.getInstance().getPlayerManager().getUser(player);
		if (user.getChatRoom() == null)
			return;
		
		main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), event.getMessage(), true, user.getChatRoom().getChatName());
	}
}
