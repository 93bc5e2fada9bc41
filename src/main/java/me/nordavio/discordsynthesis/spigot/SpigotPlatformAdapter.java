/*
 * Maps the core's platform-neutral calls onto Bukkit: colour codes, the tick scheduler, player
 * lookups, command dispatch and server info. Delays given in any TimeUnit are turned into 50 ms
 * server ticks, and command dispatch is always handed to the main thread through the scheduler.
 * Player lookups wrap online players in SpigotDSPlayer and give null for anyone not online.
 */
package me.nordavio.discordsynthesis.spigot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.util.PlatformAdapter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Spigot implementation of PlatformAdapter
 */
public class SpigotPlatformAdapter implements PlatformAdapter {

    private final JavaPlugin plugin;

    public SpigotPlatformAdapter(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String colorCode(String text) {
        // Translates '&' codes, so "&aHi" becomes a green "Hi".
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public void scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        // Integer division rounds down: 1 second is 20 ticks, 2.5 seconds is 50 ticks, and
        // anything under 50 ms becomes 0.
        long ticks = unit.toMillis(delay) / 50; // Convert to ticks (50ms)
        Bukkit.getScheduler().runTaskLater(plugin, runnable, ticks);
    }

    @Override
    public void scheduleRepeatingTask(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        // Both values round down to whole ticks the same way, so a 30-second period gives 600
        // ticks.
        long initialTicks = unit.toMillis(initialDelay) / 50;
        long periodTicks = unit.toMillis(period) / 50;
        Bukkit.getScheduler().runTaskTimer(plugin, runnable, initialTicks, periodTicks);
    }

    @Override
    public void runAsync(Runnable runnable) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
    }

    @Override
    public void runSync(Runnable runnable) {
        // On the main thread the task runs at once; from any other thread it waits for the next
        // tick.
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, runnable);
        }
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        Player target = Bukkit.getPlayer(player.getName());
        if (target == null) return false;

        // Any true value under the "vanished" metadata key counts, whichever plugin set it.
        for (MetadataValue meta : target.getMetadata("vanished")) {
            if (meta.asBoolean()) return true;
        }
        return false;
    }

    @Override
    public List<IDSPlayer> getOnlinePlayers() {
        List<IDSPlayer> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            players.add(new SpigotDSPlayer(player));
        }
        return players;
    }

    @Override
    public IDSPlayer getPlayer(String name) {
        Player player = Bukkit.getPlayer(name);
        return player != null ? new SpigotDSPlayer(player) : null;
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player != null ? new SpigotDSPlayer(player) : null;
    }

    /**
     * The command is queued for a later tick even when called from the main thread, so it never
     * runs before this method returns.
     */
    @Override
    public void dispatchCommand(String command) {
        // Run on main thread for Bukkit
        Bukkit.getScheduler().runTask(plugin, () ->
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
        );
    }

    @Override
    public void dispatchCommand(String command, Object sender) {
        // The sender must be a CommandSender, and the cast happens inside the task, on the main
        // thread.
        Bukkit.getScheduler().runTask(plugin, () ->
            Bukkit.dispatchCommand((CommandSender) sender, command)
        );
    }

    @Override
    public String getPlatformName() {
        return "Spigot";
    }

    @Override
    public Object getConsoleSender() {
        return Bukkit.getConsoleSender();
    }

    @Override
    public String getServerVersion() {
        return Bukkit.getBukkitVersion();
    }

    @Override
    public int getPlayerCount() {
        return Bukkit.getOnlinePlayers().size();
    }
}
