/*
 * Forwards vanish toggles from the vanish plugin's proxy API to the listener bridge. Showing a
 * player reports an appearance, and hiding one reports a vanish. Each is handed to an async task,
 * so the event handler returns before the bridge runs.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.Subscribe;

import de.myzelyam.api.vanish.VelocityPlayerHideEvent;
import de.myzelyam.api.vanish.VelocityPlayerShowEvent;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class VanishListener {
  private final DiscordSynthesis main;
  private final ListenerBridge bridge;


  public VanishListener(DiscordSynthesis main) {
    this.main = main;
    this.bridge = new ListenerBridge(main);
  }

  @Subscribe
  public void onAppear(VelocityPlayerShowEvent event) {
    main.scheduleAsyncTask(() -> {
      VelocityDSPlayer player = new VelocityDSPlayer(main, event.getPlayer());
      bridge.handleAppear(player);
    });
  }

  @Subscribe
  public void onHide(VelocityPlayerHideEvent event) {
    main.scheduleAsyncTask(() -> {
      VelocityDSPlayer player = new VelocityDSPlayer(main, event.getPlayer());
      bridge.handleVanish(player);
    });
  }

}
