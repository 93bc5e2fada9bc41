/*
 * Reports each player's post-login to the shared listener bridge as a join. The player wrapper is
 * built and the bridge is called inside an async task, so this handler returns at once.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerJoinListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerJoinListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void PlayerJoined(PostLoginEvent event) {
        // The task captures the event and only reads the player when it runs, after this handler
        // has returned.
        main.scheduleAsyncTask(() -> {
            BungeeDSPlayer p = new BungeeDSPlayer(event.getPlayer());
            bridge.handleJoin(p);
        });
    }


}
