/*
 * Contract each platform plugin implements so that core code can log, schedule, reach players,
 * register listeners and run commands without platform types.
 */
package me.nordavio.discordsynthesis.core;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.core.util.PlatformAdapter;
import me.nordavio.discordsynthesis.spigot.inventory.InventoryManager;

public interface IDiscordSynthesis {
    /**
     * CoreInitializer passes the Core returned here into the API implementation.
     */
    Core getCore();

    DSChatComponent buildComponent();

    IDiscordSynthesisPermissions getDSPermissions();

    Logger getLogger();

    File getPluginDataFolder();

    void logConsole(String msg);

    String colorCode(String msg);

    String stripColors(String msg);

    int getOnlinePlayers();

    int getMaxPlayers();

    /**
     * The interval is in seconds; CoreInitializer passes 300 for rate limiter cleanup and the
     * resync timer multiplied by 60.
     */
    void scheduleRepeatingTask(Runnable task, long intervalSeconds);

    void broadcastMessage(String message);

    void broadcastMessage(DSChatComponent chatComponent);

    void scheduleTask(Runnable task);

    void scheduleAsyncTask(Runnable task);

    void dispatchCommand(String command);

    void dispatchCommand(String command, Object sender);

    Object getConsoleSender();

    boolean isOnline(String playerName);

    IDSPlayer getPlayer(String name);

    IDSPlayer getPlayer(UUID uuid);

    /**
     * Callbacks are typed to return Void, so callers end them with return null.
     */
    void executeOnAllPlayers(Function<IDSPlayer, Void> function);

    void executeOnOnlinePlayers(Function<IDSPlayer, Void> function);

    /**
     * Called first in CoreInitializer.shutdown(), before any component is closed.
     */
    void stopAllTasks();

    void sendMessageToPlayers(List<String> messages, String messageType, IDSPlayer player);

    void sendComponentsToPlayers(List<DSChatComponent> chatComponentsToSend, String messageType, IDSPlayer player);

    /**
     * CoreInitializer calls this on each start, so every call needs a matching unregisterEvents()
     * before the next start.
     */
    void initializeEvents();

    void unregisterEvents();

    /**
     * Registers the proxy's sub-channel handlers; Core calls it after a reload, whose new
     * ProxyMessaging has none. Only the proxies have handlers.
     */
    default void registerProxyListeners() {
    }

    String getVersion();

    /**
     * Core.reload() turns the appender off around the configuration reload; CoreInitializer turns
     * it on when the console module starts and off in shutdown() when that module is enabled.
     */
    void initLogAppender();

    void disableLogAppender();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, String target);

    void openSettingsGUI(IDSPlayer player);

    void authorizeButtonClicked(String customId, String interactorId);

    void kickPlayer(IDSPlayer player, String message);

    void broadcastTitle(String title);

    boolean isVanished(IDSPlayer player);

    void disablePlugin();

    int getAllPlayerCount();

    DSInventory createInventory(IDSPlayer player, int rows, String title);

    DSItem createItem(String materialName, String disabledText);

    InventoryManager getInventoryManager();

    PlatformAdapter getPlatformAdapter();
}
