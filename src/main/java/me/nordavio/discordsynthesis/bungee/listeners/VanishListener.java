/*
 * Passes the vanish API's proxy show and hide events to the shared listener bridge as appear and
 * vanish. Each runs on an async task that builds the player wrapper when it runs.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import de.myzelyam.api.vanish.BungeePlayerHideEvent;
import de.myzelyam.api.vanish.BungeePlayerShowEvent;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class VanishListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public VanishListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    /**
     * HIGHEST puts this after lower-priority handlers of the same event; nothing here cancels or
     * changes the event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAppear(BungeePlayerShowEvent event) {
        main.scheduleAsyncTask(() -> {
            BungeeDSPlayer player = new BungeeDSPlayer(event.getPlayer());
            bridge.handleAppear(player);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHide(BungeePlayerHideEvent event) {
        main.scheduleAsyncTask(() -> {
            BungeeDSPlayer player = new BungeeDSPlayer(event.getPlayer());
            bridge.handleVanish(player);
        });
    }
}
