/*
 * Declares a messaging contract: initialize and shutdown, listeners keyed by channel that receive
 * string lists, sending string lists by subchannel, and a config-request flag.
 */
package me.nordavio.discordsynthesis.core.messaging;

import java.util.List;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;

public interface ProxyMessaging {
	void initialize();

	void shutdown();

	void registerListener(String channel, Consumer<List<String>> dataConsumer);

	void unregisterListener(String channel);

	void sendMessage(String subChannel, List<String> data);

	IDiscordSynthesis getPlugin();

	boolean shouldRequestConfig();

	void markConfigRequested();
}
