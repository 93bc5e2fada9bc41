/*
 * Declares what the shared code needs from the host server platform: color conversion, delayed,
 * repeating, async and sync task execution, player lookup and vanish state, command dispatch, and
 * basic server details, with each platform providing its own implementation.
 */
package me.nordavio.discordsynthesis.core.util;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;

public interface PlatformAdapter {

    String colorCode(String plain);

    void scheduleTask(Runnable task, long delay, TimeUnit unit);

    void scheduleRepeatingTask(Runnable task, long delay, long interval, TimeUnit unit);

    void runAsync(Runnable task);

    void runSync(Runnable task);

    boolean isVanished(IDSPlayer player);

    List<IDSPlayer> getOnlinePlayers();

    IDSPlayer getPlayer(String name);

    IDSPlayer getPlayer(UUID uuid);

    void dispatchCommand(String command);

    void dispatchCommand(String command, Object sender);

    String getPlatformName();

    Object getConsoleSender();

    String getServerVersion();

    int getPlayerCount();
}
