/*
 * Carries lists of strings between the proxy and backend servers over one plugin-messaging
 * channel. Every message has the same framing, all written with writeUTF: a sub-channel name, the
 * item count as a decimal string, then each item. Outgoing messages go to each server that has
 * players. An incoming config request from a server gets a direct answer; any other message goes
 * to the callback registered for its sub-channel and is relayed unchanged to the other populated
 * servers. initialize must run before messages flow, and shutdown undoes it.
 */
package me.nordavio.discordsynthesis.bungee.messaging;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ConfigJsonSerializer;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeProxyMessaging implements ProxyMessaging, Listener {

    public static final String CHANNEL_ID = "discordsynthesis:channel";

    private final DiscordSynthesis plugin;
    /**
     * Holds callbacks keyed by sub-channel name, read both on the event thread and again inside
     * scheduler tasks. Registering the same name twice keeps only the last callback.
     */
    private final Map<String, Consumer<List<String>>> listeners;
    private boolean initialized = false;
    private boolean configRequested = false;

    public BungeeProxyMessaging(DiscordSynthesis plugin) {
        this.plugin = plugin;
        this.listeners = new ConcurrentHashMap<>();
    }

    @Override
    public void initialize() {
        // Repeated calls return here, so the channel and this listener are registered with the
        // proxy only once.
        if (initialized) {
            return;
        }

        // Register outgoing channel
        plugin.getProxy().registerChannel(CHANNEL_ID);

        // Register incoming channel listener
        plugin.getProxy().getPluginManager().registerListener(plugin, this);

        this.initialized = true;
        plugin.getLogger().info("Initialized BungeeCord Proxy Messaging Channel");
    }

    @Override
    public void shutdown() {
        if (!initialized) {
            return;
        }

        plugin.getProxy().unregisterChannel(CHANNEL_ID);
        plugin.getProxy().getPluginManager().unregisterListener(this);
        // Because the callbacks are cleared, every sub-channel must be registered again after a
        // later initialize.
        listeners.clear();
        initialized = false;
    }

    @Override
    public void registerListener(String subChannel, Consumer<List<String>> callback) {
        listeners.put(subChannel, callback);
    }

    @Override
    public void unregisterListener(String subChannel) {
        listeners.remove(subChannel);
    }

    @Override
    public void sendMessage(String subChannel, List<String> data) {
        // Create the message
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // For sub-channel "chat" and data ["a","b"], this writes "chat", "2", "a", "b". The count
        // is written as text to match the Integer.parseInt on the reading side.
        out.writeUTF(subChannel);
        out.writeUTF(Integer.toString(data.size()));
        for (String value : data) {
            out.writeUTF(value);
        }

        byte[] payload = out.toByteArray();

        // Send to all servers with at least 1 player
        int sent = 0;
        // Only servers with at least one connected player get the payload; when none qualify,
        // nothing is sent and a warning is logged.
        for (ServerInfo server : plugin.getProxy().getServers().values()) {
            if (server.getPlayers().isEmpty()) {
                continue;
            }
            server.sendData(CHANNEL_ID, payload);
            sent++;
        }

        if (sent == 0) {
            plugin.getLogger().warning("No servers available to send plugin message to");
        }
    }

    @Override
    public DiscordSynthesis getPlugin() {
        return plugin;
    }

    @Override
    public boolean shouldRequestConfig() {
        // The proxy answers config requests in handleProxyConfigRequest and does not request
        // configs itself.
        return false;
    }

    @Override
    public void markConfigRequested() {
        this.configRequested = true;
    }

    // ==================== INCOMING MESSAGES ====================

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages on other channels are left to other listeners, and messages on this channel
        // from a player connection rather than a backend server are dropped.
        if (!event.getTag().equals(CHANNEL_ID)) {
            return;
        }

        // Only accept from servers
        if (!(event.getSender() instanceof Server)) {
            return;
        }

        Server sender = (Server) event.getSender();

        try {
            // Parse the message
            ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());

            String subChannel = in.readUTF();

            // If the count is not a decimal number, is negative, or exceeds the items present,
            // parsing throws and the catch below logs it; nothing is then dispatched or forwarded.
            int dataCount = Integer.parseInt(in.readUTF());
            List<String> data = new ArrayList<>(dataCount);
            for (int i = 0; i < dataCount; i++) {
                data.add(in.readUTF());
            }

            // Handle proxy config requests specially
            if (subChannel.equals("proxy_config_request")) {
                // A config request is answered only to its sender and returns here, so it is
                // neither dispatched to callbacks nor relayed to other servers.
                handleProxyConfigRequest(sender, data);
                return;
            }

            // handle other listeners
            if (listeners.containsKey(subChannel)) {
                // Callbacks run on the proxy scheduler's async pool, not on the event thread, and
                // the map is looked up again when the task runs.
                plugin.getProxy().getScheduler().runAsync(plugin, () ->
                        listeners.get(subChannel).accept(data)
                );
            } else {
                boolean foundWithIgnoreCase = false;
                String correctChannel = null;
                // This fallback handles a sub-channel whose letter case differs: a message on
                // "Chat" with only "chat" registered goes to "chat", with a warning each time. The
                // first case-insensitive match found wins.
                for (String registeredChannel : listeners.keySet()) {
                    if (registeredChannel.equalsIgnoreCase(subChannel)) {
                        foundWithIgnoreCase = true;
                        correctChannel = registeredChannel;
                        break;
                    }
                }

                if (foundWithIgnoreCase && correctChannel != null) {
                    plugin.getLogger().warning("Found case-insensitive match for channel '" + subChannel + "' -> '" + correctChannel + "'. Using case-insensitive match.");
                    final String finalChannel = correctChannel;
                    plugin.getProxy().getScheduler().runAsync(plugin, () ->
                            listeners.get(finalChannel).accept(data)
                    );
                } else {
                    plugin.getLogger().warning("No listener found for sub-channel: '" + subChannel + "'");
                }
            }

            // Forward the received bytes to all other servers that have players
            for (ServerInfo server : plugin.getProxy().getServers().values()) {
                // Relaying sends the original bytes, skips the sending server and any empty
                // server, and happens whether or not a callback was found.
                if (server.equals(sender.getInfo())) {
                    continue;
                }

                if (server.getPlayers().isEmpty()) {
                    continue;
                }

                server.sendData(CHANNEL_ID, event.getData());
            }
        } catch (Exception e) {
            ErrorHandler.handle(plugin.getLogger(), e, "Error handling incoming plugin message");
        }
    }

    /**
     * Handle a proxy config request from a backend server.
     */
    private void handleProxyConfigRequest(Server sender, List<String> data) {
        // A request needs a request id and a config name; the reply echoes both as its first two
        // items.
        if (data.size() < 2) {
            plugin.getLogger().warning("Received invalid proxy config request");
            return;
        }

        String requestId = data.get(0);
        String configName = data.get(1);

        List<String> responseData = new ArrayList<>();
        responseData.add(requestId);
        responseData.add(configName);

        plugin.getLogger().info("Received proxy config request for: " + configName);

        try {
            // Load config and serialize to JSON
            ConfigUtil configUtil = new ConfigUtil(plugin);

            // The third and fourth reply items are "true" with the JSON, or "false" with an error
            // text. For example, ["r1","channels"] is answered with ["r1","channels","true",
            // channels JSON], and an unknown name such as "foo" gets "false" and "Unknown config
            // type: foo".
            if (configName.equals("config")) {
                responseData.add("true"); // success
                String json = ConfigJsonSerializer.serializeConfig(configUtil.core());
                responseData.add(json);
            } else if (configName.equals("channels")) {
                responseData.add("true"); // success
                String json = ConfigJsonSerializer.serializeChannels(configUtil.channels());
                responseData.add(json);
            } else if (configName.equals("features")) {
                responseData.add("true"); // success
                String json = ConfigJsonSerializer.serializeFeatures(configUtil.features());
                responseData.add(json);
            } else if (configName.equals("messages")) {
                responseData.add("true"); // success
                String json = ConfigJsonSerializer.serializeMessages(configUtil.messages());
                responseData.add(json);
            } else if (configName.equals("messages_config")) {
                responseData.add("true"); // success
                String json = ConfigJsonSerializer.serializeMessages(configUtil.messages());
                responseData.add(json);
            } else {
                responseData.add("false"); // failure
                responseData.add("Unknown config type: " + configName);
            }
            // Each item goes out by writeUTF, which takes at most 65535 bytes, so a larger JSON fails
            // here and the backend gets the failure reply below instead of none.
            new DataOutputStream(OutputStream.nullOutputStream()).writeUTF(responseData.get(3));
        } catch (Exception e) {
            // The reply is rebuilt from scratch so a half-filled list is never sent; the error
            // text is the exception message, which may read "Error: null".
            responseData.clear();
            responseData.add(requestId);
            responseData.add(configName);
            responseData.add("false"); // failure
            responseData.add("Error: " + e.getMessage());
        }

        // Send response back to the server directly via ByteArrayDataOutput
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // The reply uses the same framing as sendMessage under the sub-channel
        // proxy_config_response, and it goes only to the requesting server rather than to every
        // populated one.
        out.writeUTF("proxy_config_response");
        out.writeUTF(Integer.toString(responseData.size()));
        for (String value : responseData) {
            out.writeUTF(value);
        }
        byte[] payload = out.toByteArray();

        // Send to the sender server
        sender.getInfo().sendData(CHANNEL_ID, payload);
    }
}
