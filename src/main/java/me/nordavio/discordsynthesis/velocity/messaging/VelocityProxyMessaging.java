/*
 * Carries string-list messages between the proxy and backend servers over one plugin channel. Each
 * message is a sub-channel name, then its line count as a decimal string, then the lines, all
 * written with writeUTF. initialize registers the channel and this object as an event listener,
 * and shutdown undoes both and drops every handler. Incoming backend messages are answered
 * directly when they are config requests. Otherwise they go to the handler registered for their
 * sub-channel on a scheduler task, and most are then re-sent unchanged to the other populated
 * servers.
 */
package me.nordavio.discordsynthesis.velocity.messaging;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.configuration.ConfigJsonSerializer;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;

public class VelocityProxyMessaging implements ProxyMessaging {
    public static final MinecraftChannelIdentifier CHANNEL_ID = MinecraftChannelIdentifier.from("discordsynthesis:channel");

    private final DiscordSynthesis plugin;
    /**
     * A concurrent map, since handlers are read from scheduled tasks as well as from the event
     * handler.
     */
    private final Map<String, Consumer<List<String>>> listeners;
    /**
     * Guards initialize and shutdown so that repeated calls do nothing.
     */
    private boolean initialized = false;
    private boolean configRequested = false;

    public VelocityProxyMessaging(DiscordSynthesis plugin) {
        this.plugin = plugin;
        this.listeners = new ConcurrentHashMap<>();
    }

    @Override
    public void initialize() {
        if (initialized) {
            return;
        }

        plugin.getServer().getChannelRegistrar().register(CHANNEL_ID);
        plugin.getServer().getEventManager().register(plugin, this);
        initialized = true;

        plugin.getLogger().info("Initialized Velocity Proxy Messaging Channel");
    }

    @Override
    public void shutdown() {
        if (!initialized) {
            return;
        }

        plugin.getServer().getChannelRegistrar().unregister(CHANNEL_ID);
        plugin.getServer().getEventManager().unregisterListener(plugin, this);
        listeners.clear();
        initialized = false;
    }

    @Override
    public void registerListener(String channel, Consumer<List<String>> listener) {
        // One handler per sub-channel; registering the same name again replaces the previous
        // handler.
        listeners.put(channel, listener);
    }

    @Override
    public void unregisterListener(String channel) {
        listeners.remove(channel);
    }

    @Override
    public void sendMessage(String channel, List<String> message) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // Example: channel "chat" with lines ["a","b"] is written as "chat", "2", "a", "b". Each
        // is a length-prefixed modified UTF-8 string, the layout that onPluginMessage reads back.
        out.writeUTF(channel);
        out.writeUTF(Integer.toString(message.size()));

        for (String line : message) {
            out.writeUTF(line);
        }

        byte[] data = out.toByteArray();
        int sentCount = 0;

        for (RegisteredServer server : plugin.getServer().getAllServers()) {
            // Servers with no connected players are skipped, and the same bytes go to every other
            // server; a warning is logged if no server qualified.
            if (server.getPlayersConnected().isEmpty()) {
                continue;
            }

            server.sendPluginMessage(CHANNEL_ID, data);
            sentCount++;
        }

        if (sentCount == 0) {
            plugin.getLogger().warning("No servers available to send plugin message to");
        }
    }

    @Override
    public DiscordSynthesis getPlugin() {
        return plugin;
    }

    @Override
    public boolean shouldRequestConfig() {
        // Always false, since the proxy answers config requests in handleProxyConfigRequest rather
        // than sending them.
        return false;
    }

    @Override
    public void markConfigRequested() {
        configRequested = true;
    }

    @Subscribe(order = PostOrder.FIRST)
    public void onPluginMessage(PluginMessageEvent event) {
        if (!event.getIdentifier().equals(CHANNEL_ID)) {
            return;
        }

        // Only messages on this channel that no earlier listener has handled and that come from a
        // backend server rather than a client go past these checks.
        if (event.getResult() != PluginMessageEvent.ForwardResult.forward()) {
            return;
        }

        if (!(event.getSource() instanceof ServerConnection server)) {
            return;
        }

        // Marking the message handled before parsing keeps the raw message from being passed on to
        // the other side of the connection, even when parsing later fails.
        event.setResult(PluginMessageEvent.ForwardResult.handled());

        try {
            ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());
            String subChannel = in.readUTF();

            // The count arrives as text, so a non-numeric value throws and ends in the catch
            // block. Counts outside 0 to 1000, such as 1001, are rejected before any list is
            // allocated.
            int size = Integer.parseInt(in.readUTF());

            if (size < 0 || size > 1000) {
                plugin.getLogger().warning("Received plugin message with invalid size: " + size);
                return;
            }

            List<String> messages = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                messages.add(in.readUTF());
            }

            // Config requests are answered here, and the method returns before any handler lookup
            // or forwarding.
            if (subChannel.equals("proxy_config_request")) {
                handleProxyConfigRequest(server, messages);
                return;
            }

            if (subChannel.equals("proxy_config_response")) {
                if (listeners.containsKey(subChannel)) {
                    // Handlers run on a scheduler task rather than on the event thread, and
                    // receive only the lines, without the sub-channel or count.
                    plugin.getServer().getScheduler()
                            .buildTask(plugin, () -> listeners.get(subChannel).accept(messages))
                            .schedule();
                }
            } else {
                if (listeners.containsKey(subChannel)) {
                    plugin.getServer().getScheduler()
                            .buildTask(plugin, () -> listeners.get(subChannel).accept(messages))
                            .schedule();
                } else {
                    // With no exact match, the first registered name that is equal when case is
                    // ignored is used. For example, "Server_Switch" reaches a "server_switch"
                    // handler, and a warning is logged.
                    boolean foundMatch = false;
                    String matchedChannel = null;

                    for (String registeredChannel : listeners.keySet()) {
                        if (registeredChannel.equalsIgnoreCase(subChannel)) {
                            matchedChannel = registeredChannel;
                            foundMatch = true;
                            plugin.getLogger().warning("Found case-insensitive match for channel '" + subChannel + "' -> '" + matchedChannel + "'. Using case-insensitive match.");
                            break;
                        }
                    }

                    if (foundMatch) {
                        final String finalMatch = matchedChannel;
                        plugin.getServer().getScheduler()
                                .buildTask(plugin, () -> listeners.get(finalMatch).accept(messages))
                                .schedule();
                    } else {
                        plugin.getLogger().warning("No listener found for sub-channel: '" + subChannel + "'");
                    }
                }
            }

            // Forwarding happens after dispatch and resends the original bytes to each populated
            // server except the sender. It is skipped for the sub-channels that
            // shouldForwardMessage excludes.
            if (shouldForwardMessage(subChannel)) {
                int forwardedCount = 0;

                for (RegisteredServer otherServer : plugin.getServer().getAllServers()) {
                    if (otherServer.equals(server.getServer()) || otherServer.getPlayersConnected().isEmpty()) {
                        continue;
                    }

                    otherServer.sendPluginMessage(CHANNEL_ID, event.getData());
                    forwardedCount++;
                }

                if (forwardedCount > 0) {
                    plugin.getLogger().fine("Forwarded '" + subChannel + "' message to " + forwardedCount + " servers");
                }
            }

        } catch (Exception e) {
            // Any failure while reading or dispatching, such as truncated data, is reported
            // through ErrorHandler, and the message stays marked handled.
            ErrorHandler.handle(plugin.getLogger(), e, "Error handling incoming plugin message");
        }
    }

    /**
     * Answers a config request with [requestId, configType, success flag, payload], sent back only
     * to the requesting server. Example: ["42", "channels"] yields ["42", "channels", "true",
     * channel JSON], while an unknown type "foo" yields "false" and "Unknown config type: foo".
     * Request lines past the first two are ignored.
     */
    private void handleProxyConfigRequest(ServerConnection server, List<String> messages) {
        if (messages.size() < 2) {
            plugin.getLogger().warning("Received invalid proxy config request");
            return;
        }

        String requestId = messages.get(0);
        String configType = messages.get(1);

        List<String> response = new ArrayList<>();
        response.add(requestId);
        response.add(configType);

        try {
            ConfigUtil configUtil = new ConfigUtil(plugin);

            // "messages" and "messages_config" both return the serialized messages configuration.
            if (configType.equals("config")) {
                response.add("true");
                response.add(ConfigJsonSerializer.serializeConfig(configUtil.core()));
            } else if (configType.equals("channels")) {
                response.add("true");
                response.add(ConfigJsonSerializer.serializeChannels(configUtil.channels()));
            } else if (configType.equals("features")) {
                response.add("true");
                response.add(ConfigJsonSerializer.serializeFeatures(configUtil.features()));
            } else if (configType.equals("messages")) {
                response.add("true");
                response.add(ConfigJsonSerializer.serializeMessages(configUtil.messages()));
            } else if (configType.equals("messages_config")) {
                response.add("true");
                response.add(ConfigJsonSerializer.serializeMessages(configUtil.messages()));
            } else {
                response.add("false");
                response.add("Unknown config type: " + configType);
            }
            // Each item goes out by writeUTF, which takes at most 65535 bytes, so a larger JSON fails
            // here and the backend gets the failure reply below instead of none.
            new DataOutputStream(OutputStream.nullOutputStream()).writeUTF(response.get(3));
        } catch (Exception e) {
            // The partial reply is rebuilt as a four-item failure reply carrying the same
            // requestId and type, so the requester can still pair it with its request.
            response.clear();
            response.add(requestId);
            response.add(configType);
            response.add("false");
            response.add("Error: " + e.getMessage());
        }

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("proxy_config_response");
        out.writeUTF(Integer.toString(response.size()));

        for (String line : response) {
            out.writeUTF(line);
        }

        server.getServer().sendPluginMessage(CHANNEL_ID, out.toByteArray());
    }

    /**
     * Names the sub-channels that are handled only on the proxy: config requests and responses,
     * server_switch and the two report GUI messages. Every other sub-channel is forwarded.
     */
    private boolean shouldForwardMessage(String subChannel) {
        if (subChannel.equals("proxy_config_request") ||
                subChannel.equals("proxy_config_response")) {
            return false;
        }

        if (subChannel.equals("server_switch")) {
            return false;
        }

        if (subChannel.equals("report_gui_open") ||
                subChannel.equals("report_gui_action")) {
            return false;
        }

        return true;
    }
}
