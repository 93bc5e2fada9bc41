/*
 * Forwards LegendChat messages to the core events manager, resolving the event class and its
 * accessors by reflection so no compile-time dependency is needed. The constructor registers one
 * executor at HIGHEST that skips cancelled events. That executor reads the player, the message and
 * an optional channel name, defaulting to global. It gives the report input handler the first
 * chance to consume the message and otherwise relays it. If the LegendChat class is missing, a
 * console line is logged and nothing is registered.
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
 * Integration with LegendChat
 * API: br.com.devpaulo.legendchat.api.events.ChatMessageEvent (cancellable)
 */
public class LegendChatHook implements Listener {

    private final DiscordSynthesis main;

    public LegendChatHook(DiscordSynthesis main) {
        this.main = main;
        registerReflectionListener();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerReflectionListener() {
        try {
            // Event class is resolved via reflection
            Class chatEventClass = Class.forName("br.com.devpaulo.legendchat.api.events.ChatMessageEvent");

            org.bukkit.plugin.EventExecutor executor = (listener, event) -> {
                if (!chatEventClass.isInstance(event)) return;
                try {
                    // The getSender result is cast straight to Player. A non-player sender throws
                    // ClassCastException, which the outer catch logs, and the message is dropped.
                    Player player = (Player) event.getClass().getMethod("getSender").invoke(event);
                    if (player == null) return;

                    String msg = (String) event.getClass().getMethod("getMessage").invoke(event);

                    // Get channel if available
                    String channelKey = "global";
                    try {
                        Object channel = event.getClass().getMethod("getChannel").invoke(event);
                        if (channel != null) {
                            channelKey = (String) channel.getClass().getMethod("getName").invoke(channel);
                        }
                    } catch (NoSuchMethodException ignored) {}

                    // Handle custom input prompts first
                    if (ReportInputHandler.hasPendingInput(player.getUniqueId())) {
                        // A true result means the message was consumed as report input. Cancelling
                        // keeps it out of public chat, and the return keeps it from the relay. On
                        // false, the message falls through and is relayed as normal chat.
                        if (ReportInputHandler.processInput(main, new SpigotDSPlayer(player), msg)) {
                            // Cancel the event to stop broadcast to server
                            event.getClass().getMethod("setCancelled", boolean.class)
                                    .invoke(event, true);
                            return;
                        }
                    }

                    main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), msg, true, channelKey);
                } catch (Exception ex) {
                    main.logConsole("Error processing LegendChat event: " + ex.getMessage());
                }
            };

            // HIGHEST with true runs after other plugins and keeps events they cancelled from this
            // executor.
            Bukkit.getPluginManager().registerEvent(
                    chatEventClass,
                    this,
                    EventPriority.HIGHEST,
                    executor,
                    main,
                    true
            );
        } catch (ClassNotFoundException e) {
            main.logConsole("LegendChat API class not found - hook disabled");
        }
    }
}
