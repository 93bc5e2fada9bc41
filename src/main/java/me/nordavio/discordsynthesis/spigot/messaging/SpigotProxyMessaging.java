package me.nordavio.discordsynthesis.spigot.messaging;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Spigot-specific implementation of ProxyMessaging.
 */
public class SpigotProxyMessaging implements ProxyMessaging, PluginMessageListener {

    /**
     * The DiscordSynthesis plugin channel for PluginMessages. All sub-channels are based off this parent channel
     */
    public static final String CHANNEL_ID = "discordsynthesis:channel";
    /**
     * Set only by the constructor; outgoing messages are sent on behalf of this plugin and
     * incoming ones are handed back to its main-thread scheduler.
     */
    private final DiscordSynthesis plugin;
    /**
     * Keyed by sub-channel, one listener per key: registering the same sub-channel again replaces
     * the earlier listener. Concurrent because incoming messages are read off the main thread
     * while the main thread may register or remove listeners.
     */
    private final Map<String, Consumer<List<String>>> listeners;

    private boolean initialized = false;
    private boolean configRequested = false;

    public SpigotProxyMessaging(DiscordSynthesis plugin) {
        this.plugin = plugin;
        this.listeners = new ConcurrentHashMap<>();
    }

    @Override
    public void initialize() {
        // Guards against registering the channel twice; shutdown resets the flag so a later
        // initialize registers again.
        if (initialized) return;

        this.plugin.getServer().getMessenger().registerOutgoingPluginChannel(this.plugin, CHANNEL_ID);
        this.plugin.getServer().getMessenger().registerIncomingPluginChannel(this.plugin, CHANNEL_ID, this);

        initialized = true;
        this.plugin.getLogger().info("Initialized Spigot Proxy Messaging Channel");
    }

    @Override
    public void shutdown() {
        if (!initialized) return;

        this.plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(this.plugin, CHANNEL_ID);
        this.plugin.getServer().getMessenger().unregisterIncomingPluginChannel(this.plugin, CHANNEL_ID, this);

        // Listeners do not survive a shutdown, so callers must register them again after
        // re-initializing.
        listeners.clear();
        initialized = false;
    }

    @Override
    public void registerListener(String subChannel, Consumer<List<String>> listener) {
        listeners.put(subChannel, listener);
    }

    @Override
    public void unregisterListener(String subChannel) {
        listeners.remove(subChannel);
    }

    @Override
    public void sendMessage(String subChannel, List<String> messages) {
        // A plugin message travels over a player's connection, so with nobody online the message
        // is dropped with a warning rather than queued.
        Player player = getFirstPlayer();
        if (player == null) {
            this.plugin.getLogger().warning("No player available to send plugin message");
            return;
        }

        ByteArrayDataOutput output = ByteStreams.newDataOutput();
        // Wire format: sub-channel, then the item count written as a decimal string, then each
        // item; the receiver reads them back in the same order.
        output.writeUTF(subChannel);
        output.writeUTF(Integer.toString(messages.size()));
        for (String message : messages) {
            output.writeUTF(message);
        }

        try {
            player.sendPluginMessage(this.plugin, CHANNEL_ID, output.toByteArray());
        } catch (Exception e) {
            ErrorHandler.handle(
                    this.plugin.getLogger(),
                    e,
                    "Error sending plugin message",
                    "channel", subChannel
            );
        }
    }

    @Override
    public DiscordSynthesis getPlugin() {
        return plugin;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] data) {
        if (!channel.equals(CHANNEL_ID)) return;

        // Starts empty so the error report still has a value if reading the sub-channel itself
        // fails.
        String subChannel = "";

        try {
            ByteArrayDataInput input = ByteStreams.newDataInput(data);
            subChannel = input.readUTF();
            final String subChannelCopy = subChannel; // effectively final copy for the lambda

            // The count is parsed from text, so a non-numeric value throws NumberFormatException
            // and goes to the handler below; a count of 0 gives an empty list.
            int messageCount = Integer.parseInt(input.readUTF());
            List<String> messages = new ArrayList<>(messageCount);

            for (int i = 0; i < messageCount; i++) {
                messages.add(input.readUTF());
            }

            // The lookup here decides whether to schedule; the task looks the listener up again
            // and falls back to this one when it was removed in between.
            Consumer<List<String>> listener = listeners.get(subChannel);
            if (listener != null) {
                // Listeners run on the main server thread, one tick later at the earliest, not on
                // the thread that received the message.
                this.plugin.getServer().getScheduler().runTask(this.plugin, () -> listeners.getOrDefault(subChannelCopy, listener).accept(messages));
            } else {
                this.plugin.getCore().getLoggingManager().log("No listener found for sub-channel: " + subChannel);
            }
        } catch (Exception e) {
            ErrorHandler.handle(
                    this.plugin.getLogger(),
                    e,
                    "Error handling incoming plugin message",
                    "channel", subChannel
            );
        }
    }

    /**
     * Helper method to get any player to send the plugin message through.
     *
     * @return A player, or null if no players are online
     */
    private Player getFirstPlayer() {
        Collection<? extends Player> players = this.plugin.getServer().getOnlinePlayers();
        if (!players.isEmpty()) {
            // Any online player will do; which one is picked depends on the server's collection
            // order.
            return players.iterator().next();
        }
        return null;
    }

    /**
     * Check if a config request should be sent.
     * Returns true until {@link #markConfigRequested()} has been called.
     *
     * @return true if config should be requested, false if already requested
     */
    @Override
    public boolean shouldRequestConfig() {
        // This flag is never cleared, including by shutdown, so the config is requested at most
        // once per instance.
        return !configRequested;
    }

    /**
     * Mark that config has been requested.
     */
    @Override
    public void markConfigRequested() {
        this.configRequested = true;
    }
}
