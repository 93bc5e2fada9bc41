/*
 * Forwards FancyChat messages to the core events manager without a compile-time dependency,
 * resolving the event class and its accessors by reflection. The constructor registers one
 * executor at HIGHEST that skips cancelled events. That executor reads the sender, the message and
 * an optional channel name. It lets the report input handler consume the message first and
 * otherwise relays it under that channel key. When the FancyChat class cannot be loaded, only a
 * console line is logged and no listener is registered.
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
 * Integration with FancyChat
 * API: de.oliver.fancychat.api.events.ChatMessageSendEvent (cancellable)
 */
public class FancyChatHook implements Listener {

    private final DiscordSynthesis main;

    public FancyChatHook(DiscordSynthesis main) {
        // main must be set before registering, because the executor lambda reads it on every
        // event; each construction registers one more executor.
        this.main = main;
        registerReflectionListener();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerReflectionListener() {
        try {
            // Event class is resolved via reflection
            Class chatEventClass = Class.forName("de.oliver.fancychat.api.events.ChatMessageSendEvent");

            org.bukkit.plugin.EventExecutor executor = (listener, event) -> {
                // Guards the reflective calls below, so only instances of the resolved event class
                // are handled.
                if (!chatEventClass.isInstance(event)) return;
                try {
                    Object sender = event.getClass().getMethod("getSender").invoke(event);
                    // Non-player senders, including null, are skipped and nothing is relayed.
                    if (!(sender instanceof Player player)) return;

                    String msg = (String) event.getClass().getMethod("getMessage").invoke(event);

                    // Get channel if available
                    String channelKey = "global";
                    // Only a missing getChannel method is tolerated here, and a null channel also
                    // keeps the default. For example, an event class without getChannel is relayed
                    // under global.
                    try {
                        Object channel = event.getClass().getMethod("getChannel").invoke(event);
                        if (channel != null) {
                            channelKey = (String) channel.getClass().getMethod("getName").invoke(channel);
                        }
                    } catch (NoSuchMethodException ignored) {}

                    // Handle custom input prompts first
                    if (ReportInputHandler.hasPendingInput(player.getUniqueId())) {
                        if (ReportInputHandler.processInput(main, new SpigotDSPlayer(player), msg)) {
                            // Cancel the event to stop broadcast to server
                            event.getClass().getMethod("setCancelled", boolean.class)
                                    .invoke(event, true);
                            return;
                        }
                    }

                    main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), msg, true, channelKey);
                } catch (Exception ex) {
                    main.logConsole("Error processing FancyChat event: " + ex.getMessage());
                }
            };

            // HIGHEST with the final true runs after other plugins, so the executor skips events
            // they cancelled.
            Bukkit.getPluginManager().registerEvent(
                    chatEventClass,
                    this,
                    EventPriority.HIGHEST,
                    executor,
                    main,
                    true
            );
        } catch (ClassNotFoundException e) {
            main.logConsole("FancyChat API class not found - hook disabled");
        }
    }
}
