package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Reports a player moving between backend servers.
 */
public class PlayerSwitchListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerSwitchListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler
    public void PlayerSwitch(ServerSwitchEvent event) {
        // A null source means the first server connect after login, which the join listener
        // already covers.
        if (event.getFrom() == null) return;
        // The destination is read from the player's current server while the event runs, when it
        // is the server switched to; by the time the task runs the player may have left or moved on.
        String toServer = event.getPlayer().getServer().getInfo().getName();

        main.scheduleAsyncTask(() -> {
            try {
                BungeeDSPlayer player = new BungeeDSPlayer(event.getPlayer());
                String fromServer = event.getFrom().getName();

                bridge.handleServerSwitch(player, fromServer, toServer);
            } catch (Exception e) {
                ErrorHandler.handle(main.getLogger(), e, "Error handling server switch event",
                        "player", event.getPlayer().getName(),
                        "from", event.getFrom().getName(),
                        "to", toServer);
            }
        });
    }
}
