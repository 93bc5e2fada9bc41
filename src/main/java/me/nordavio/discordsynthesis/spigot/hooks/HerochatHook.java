/*
 * Forwards Herochat channel messages to the core events manager, resolving the event class and its
 * accessors by reflection so no compile-time dependency is needed. The constructor registers one
 * executor at HIGHEST that skips cancelled events. That executor unwraps the player from the
 * sender object and reads the message and channel name. It lets the report input handler consume
 * the message first and otherwise relays it under that channel name. Without the Herochat class,
 * only a console line is logged.
 */
package me.nordavio.discordsynthesis.spigot.hooks;

import me.nordavio.discordsynthesis.core.reporting.ReportInputHandler;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Integration with HeroChat
 * API: com.dthielke.herochat.ChannelChatEvent (cancellable)
 */
public class HerochatHook implements Listener {

    private final DiscordSynthesis main;

    public HerochatHook(DiscordSynthesis main) {
        this.main = main;
        registerReflectionListener();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerReflectionListener() {
        try {
            // Event class is resolved via reflection
            Class chatEventClass = Class.forName("com.dthielke.herochat.ChannelChatEvent");

            org.bukkit.plugin.EventExecutor executor = (listener, event) -> {
                if (!chatEventClass.isInstance(event)) return;
                try {
                    // The sender wraps the Bukkit player
                    Object sender = event.getClass().getMethod("getSender").invoke(event);
                    // A null sender, or one without a public getPlayer, throws here; the outer
                    // catch logs it and the message is dropped.
                    Player player = (Player) sender.getClass().getMethod("getPlayer").invoke(sender);
                    if (player == null) return;

                    String msg = (String) event.getClass().getMethod("getMessage").invoke(event);
                    // There is no global fallback here: a missing getChannel or a null channel
                    // ends in the outer catch, so the message is not relayed.
                    Object channel = event.getClass().getMethod("getChannel").invoke(event);
                    String ch = (String) channel.getClass().getMethod("getName").invoke(channel);

                    // Handle custom input prompts first
                    if (ReportInputHandler.hasPendingInput(player.getUniqueId())) {
                        if (ReportInputHandler.processInput(main, new SpigotDSPlayer(player), msg)) {
                            // Cancel the event to stop broadcast to server
                            event.getClass().getMethod("setCancelled", boolean.class)
                                    .invoke(event, true);
                            return;
                        }
                    }

                    main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), msg, true, ch);
                } catch (Exception ex) {
                    main.logConsole("Error processing Herochat event: " + ex.getMessage());
                }
            };

            // HIGHEST with ignoreCancelled true runs after other plugins, so events they cancelled
            // are not forwarded to the core.
            Bukkit.getPluginManager().registerEvent(
                    chatEventClass,
                    this,
                    EventPriority.HIGHEST,
                    executor,
                    main,
                    true
            );
        } catch (ClassNotFoundException e) {
            main.logConsole("Herochat API class not found - hook disabled");
        }
    }
}
