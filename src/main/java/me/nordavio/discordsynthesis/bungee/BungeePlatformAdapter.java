/*
 * Provides the BungeeCord versions of the platform services the core needs: colour-code
 * translation, scheduling, vanish checks, player lookup, command dispatch and proxy details. Each
 * call goes directly to the stored ProxyServer and uses the owning plugin for scheduling. Player
 * lookups wrap live ProxiedPlayer objects in BungeeDSPlayer, so the wrappers always carry a UUID.
 * Vanish status uses the PremiumVanish API only when that plugin is loaded.
 */
package me.nordavio.discordsynthesis.bungee;

import de.myzelyam.api.vanish.BungeeVanishAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.util.PlatformAdapter;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Platform adapter for the BungeeCord proxy platform.
 * 
 * This adapter provides BungeeCord-specific implementations for:
 * <ul>
 *   <li>Chat formatting ({@link ChatColor})</li>
 *   <li>Task scheduling ({@link net.md_5.bungee.api.scheduler.TaskScheduler})</li>
 *   <li>Vanish support ({@link BungeeVanishAPI} from Premium Vanish)</li>
 *   <li>Command execution ({@link net.md_5.bungee.api.plugin.PluginManager})</li>
 * </ul>
 * 
 * <p>Vanish checks only consult Premium Vanish when that plugin is installed.
 * 
 * @see net.md_5.bungee.api.ProxyServer for server API
 * @see net.md_5.bungee.api.plugin.PluginManager for plugin/command management
 * @see net.md_5.bungee.api.scheduler.TaskScheduler for async task execution
 * @see de.myzelyam.api.vanish.BungeeVanishAPI for vanish status checking
 */
public class BungeePlatformAdapter implements PlatformAdapter {

    private final Plugin plugin;
    private final ProxyServer proxy;

    public BungeePlatformAdapter(Plugin plugin) {
        this.plugin = plugin;
        this.proxy = plugin.getProxy();
    }

    @Override
    public String colorCode(String text) {
        // Translates '&' codes into section-sign colour codes. For example, "&aHi" becomes green
        // "Hi".
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public void scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        // The ScheduledTask handle from the scheduler is discarded, so callers cannot cancel the
        // task through this adapter.
        proxy.getScheduler().schedule(plugin, runnable, delay, unit);
    }

    @Override
    public void scheduleRepeatingTask(Runnable runnable, long delay, long period, TimeUnit unit) {
        proxy.getScheduler().schedule(plugin, runnable, delay, period, unit);
    }

    @Override
    public void runAsync(Runnable runnable) {
        proxy.getScheduler().runAsync(plugin, runnable);
    }

    @Override
    public void runSync(Runnable runnable) {
        // Proxy doesn't have a sync/async distinction
        proxy.getScheduler().runAsync(plugin, runnable);
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        // Looks up the player by name rather than UUID. Offline players count as not vanished.
        ProxiedPlayer onlinePlayer = proxy.getPlayer(player.getName());
        if (onlinePlayer == null)
            return false;
        
        // The BungeeVanishAPI class is touched only when PremiumVanish is loaded. Without it,
        // every player counts as visible.
        if (proxy.getPluginManager().getPlugin("PremiumVanish") != null) {
            return BungeeVanishAPI.isInvisible(onlinePlayer);
        }
        return false;
    }

    @Override
    public List<IDSPlayer> getOnlinePlayers() {
        // Builds a fresh snapshot list of new wrappers on each call. Later joins and leaves do not
        // change it.
        List<IDSPlayer> list = new ArrayList<>();
        for (ProxiedPlayer player : proxy.getPlayers()) {
            list.add(new BungeeDSPlayer(player));
        }
        return list;
    }

    @Override
    public IDSPlayer getPlayer(String name) {
        ProxiedPlayer player = proxy.getPlayer(name);
        // Returns null when the player is offline. The wrapper comes from the sender constructor,
        // so its UUID is set.
        return player != null ? new BungeeDSPlayer(player) : null;
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        ProxiedPlayer player = proxy.getPlayer(uuid);
        return player != null ? new BungeeDSPlayer(player) : null;
    }

    @Override
    public void dispatchCommand(String command) {
        proxy.getPluginManager().dispatchCommand(proxy.getConsole(), command);
    }

    @Override
    public void dispatchCommand(String command, Object sender) {
        // The sender must be a CommandSender, such as the object from getConsoleSender. Anything
        // else throws ClassCastException.
        proxy.getPluginManager().dispatchCommand((CommandSender) sender, command);
    }

    @Override
    public String getPlatformName() {
        return "BungeeCord";
    }

    @Override
    public Object getConsoleSender() {
        return proxy.getConsole();
    }

    @Override
    public String getServerVersion() {
        return proxy.getVersion();
    }

    @Override
    public int getPlayerCount() {
        // This is the proxy's raw online count, so vanished players are included.
        return proxy.getOnlineCount();
    }
}
