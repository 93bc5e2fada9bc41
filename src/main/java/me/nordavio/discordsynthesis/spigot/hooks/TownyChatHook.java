/*
 * Forwards TownyChat messages to the core events manager, resolving the event class and its
 * accessors by reflection so no compile-time dependency is needed. The constructor registers one
 * executor at HIGHEST that skips cancelled events. That executor reads the player, the message and
 * an optional channel name, defaulting to global. Report input is handled first and, when
 * consumed, cancels the event; any other message is relayed. If the TownyChat class is absent,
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
 * Integration with TownyChat
 * API: com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent (cancellable)
 */
public class TownyChatHook implements Listener {

    private final DiscordSynthesis main;

    public TownyChatHook(DiscordSynthesis main) {
        this.main = main;
        registerReflectionListener();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerReflectionListener() {
        // ClassNotFoundException from Class.forName is the only exception the outer catch handles;
        // the hook then stays unregistered.
        try {
            // Event class is resolved via reflection
            Class chatEventClass = Class.forName("com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent");

            org.bukkit.plugin.EventExecutor executor = (listener, event) -> {
                if (!chatEventClass.isInstance(event)) return;
                try {
                    // A null player stops processing before any message or channel lookup.
                    Player player = (Player) event.getClass().getMethod("getPlayer").invoke(event);
                    if (player == null) return;

                    String msg = (String) event.getClass().getMethod("getMessage").invoke(event);

                    // Get channel if available
                    String channel = "global";
                    try {
                        Object ch = event.getClass().getMethod("getChannel").invoke(event);
                        if (ch != null) {
                            channel = (String) ch.getClass().getMethod("getName").invoke(ch);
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

                    // Reached when there is no pending input or processInput returns false, so a
                    // message not consumed as a report answer is still relayed.
                    main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), msg, true, channel);
                } catch (Exception ex) {
                    main.logConsole("Error processing TownyChat event: " + ex.getMessage());
                }
            };

            // HIGHEST with ignoreCancelled true runs after other plugins, so a message they cancel
            // (a mute or filter) is not delivered.
            Bukkit.getPluginManager().registerEvent(
                    chatEventClass,
                    this,
                    EventPriority.HIGHEST,
                    executor,
                    main,
                    true
            );
        } catch (ClassNotFoundException e) {
            main.logConsole("TownyChat API class not found - hook disabled");
        }
    }
}
