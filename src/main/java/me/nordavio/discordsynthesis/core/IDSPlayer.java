/*
 * Platform-neutral player or command sender that core code uses for identity, location,
 * placeholders, sounds and server switching.
 */
package me.nordavio.discordsynthesis.core;

import java.util.concurrent.CompletableFuture;

public interface IDSPlayer {
    void playMentionSound();
    String getUniqueId();
    boolean isPlayer();
    String getName();
    String getServerName();
    String getPlayerIP();
    boolean isOnline();
    CompletableFuture<String> setPlaceholders(String placeholders);
    void connect(String serverName);
}
