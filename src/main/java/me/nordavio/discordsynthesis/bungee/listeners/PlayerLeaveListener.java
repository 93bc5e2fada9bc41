/*
 * Reports each proxy disconnect to the shared listener bridge as a leave.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerLeaveListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerLeaveListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void PlayerLeft(PlayerDisconnectEvent event) {
        ProxiedPlayer p = event.getPlayer();

        // Unlike the join and chat listeners, this calls the bridge directly on the event thread.
        // The handler therefore returns only after the leave handling finishes, and the player is
        // read while the disconnect event is still running.
        bridge.handleLeave(new BungeeDSPlayer(p));
    }


}
