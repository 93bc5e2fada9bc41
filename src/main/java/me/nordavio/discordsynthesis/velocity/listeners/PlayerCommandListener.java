/*
 * Passes every command a player runs on the proxy to the listener bridge; commands from the
 * console or other non-player sources are dropped by the pattern match. It subscribes LAST and
 * never changes the event result, so it only observes.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.proxy.Player;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class PlayerCommandListener {
    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerCommandListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @Subscribe(order = PostOrder.LAST)
    public void onPlayerCommand(CommandExecuteEvent event) {
        if (!(event.getCommandSource() instanceof Player player)) return;

        // getCommand carries no leading slash, so one is added: "msg bob hi" reaches the bridge as
        // "/msg bob hi".
        String command = "/" + event.getCommand();
        VelocityDSPlayer dsPlayer = new VelocityDSPlayer(main, player);
        bridge.handleCommand(dsPlayer, command);
    }
}
