package me.nordavio.discordsynthesis.spigot.hooks;

import me.nordavio.discordsynthesis.core.reporting.ReportInputHandler;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Integration with LunaChat
 * API: com.github.ucchyocean.lc3.event.LunaChatChannelChatEvent (cancellable)
 */
public class LunaChatHook implements Listener {

    private final DiscordSynthesis main;

    public LunaChatHook(DiscordSynthesis main) {
        this.main = main;
        // Constructing the hook registers it immediately.
        registerReflectionListener();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerReflectionListener() {
        try {
            // Event class is resolved via reflection
            Class chatEventClass = Class.forName("com.github.ucchyocean.lc3.event.LunaChatChannelChatEvent");

            org.bukkit.plugin.EventExecutor executor = (listener, event) -> {
                if (!chatEventClass.isInstance(event)) return;
                try {
                    // The value from getPlayer can be a Bukkit Player or a wrapper, so both shapes
                    // are handled below.
                    Object sender = event.getClass().getMethod("getPlayer").invoke(event);
                    Player player = null;

                    if (sender instanceof Player) {
                        // Already a Bukkit player
                        player = (Player) sender;
                    } else if (sender != null) {
                        // Try to get underlying Bukkit player via reflection
                        try {
                            player = (Player) sender.getClass().getMethod("getPlayer").invoke(sender);
                        } catch (NoSuchMethodException e) {
                            // Fall back to looking the player up by name
                            player = Bukkit.getPlayer((String) sender.getClass().getMethod("getName").invoke(sender));
                        }
                    }

                    // Covers a null sender and a failed lookup alike.
                    if (player == null) return;

                    // Takes the original text rather than the processed message, so report input
                    // and Discord see what the player typed.
                    String msg = (String) event.getClass().getMethod("getOriginalMessage").invoke(event);

                    // Get channel name if available  
                    String channel = "global";
                    try {
                        channel = (String) event.getClass().getMethod("getChannelName").invoke(event);
                    } catch (NoSuchMethodException ignored) {
                    }

                    // Handle custom input prompts first
                    if (ReportInputHandler.hasPendingInput(player.getUniqueId())) {
                        if (ReportInputHandler.processInput(main, new SpigotDSPlayer(player), msg)) {
                            // Cancel the event to stop broadcast to server
                            event.getClass().getMethod("setCancelled", boolean.class)
                                    .invoke(event, true);
                            return;
                        }
                    }

                    main.getCore().getEventsManager().onChatMessage(new SpigotDSPlayer(player), msg, true, channel);
                } catch (Exception ex) {
                    main.logConsole("Error processing LunaChat event: " + ex.getMessage());
                }
            };

            // HIGHEST with true runs after other plugins, so a message they cancel (a mute or
            // filter) never reaches this executor.
            Bukkit.getPluginManager().registerEvent(
                    chatEventClass,
                    this,
                    EventPriority.HIGHEST,
                    executor,
                    main,
                    true
            );
        } catch (ClassNotFoundException e) {
            main.logConsole("LunaChat API class not found - hook disabled");
        }
    }
}
