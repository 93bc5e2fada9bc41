/*
 * Maps the core's platform operations onto the Velocity proxy. Scheduling goes through the proxy
 * scheduler with the plugin object as task owner, player lookups wrap Velocity players in
 * VelocityDSPlayer, and commands run through the proxy command manager without waiting for them to
 * finish. Color translation passes text through unchanged, runSync executes the task on the
 * caller's thread instead of scheduling it, and vanish state comes from the vanish API only when
 * its plugin is installed.
 */
package me.nordavio.discordsynthesis.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import de.myzelyam.api.vanish.VelocityVanishAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.util.PlatformAdapter;

/**
 * Velocity implementation of PlatformAdapter.
 */
public class VelocityPlatformAdapter implements PlatformAdapter {

    /**
     * Plugin instance passed to buildTask so scheduled tasks are tied to this plugin.
     */
    private final Object plugin;
    private final ProxyServer proxy;
    private final DiscordSynthesis discordSynthesis;

    public VelocityPlatformAdapter(Object plugin, ProxyServer proxy, DiscordSynthesis discordSynthesis) {
        this.plugin = plugin;
        this.proxy = proxy;
        this.discordSynthesis = discordSynthesis;
    }

    @Override
    public String colorCode(String message) {
        // Returned unchanged
        return message;
    }

    @Override
    public void scheduleTask(Runnable task, long delay, TimeUnit unit) {
        // One-shot task: runs once after the delay on the scheduler's threads, not the caller's.
        proxy.getScheduler()
                .buildTask(plugin, task)
                .delay(delay, unit)
                .schedule();
    }

    @Override
    public void scheduleRepeatingTask(Runnable task, long delay, long period, TimeUnit unit) {
        // First run comes after delay, then one every period, both in the same unit; e.g. delay 5
        // and period 30 in seconds runs at 5s, 35s, 65s and so on.
        proxy.getScheduler()
                .buildTask(plugin, task)
                .delay(delay, unit)
                .repeat(period, unit)
                .schedule();
    }

    @Override
    public void runAsync(Runnable task) {
        // No delay is set, so the task runs as soon as the scheduler picks it up, off the calling
        // thread.
        proxy.getScheduler()
                .buildTask(plugin, task)
                .schedule();
    }

    @Override
    public void runSync(Runnable task) {
        // Runs directly on the calling thread
        task.run();
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        // Vanish state is known only with PremiumVanish; without it, nobody counts as vanished.
        // Checked by UUID, because at DisconnectEvent the player can no longer be looked up.
        if (proxy.getPluginManager().getPlugin("premiumvanish").isPresent()) {
            // Compares UUID strings, so a player whose getUniqueId is empty never counts as
            // vanished.
            return VelocityVanishAPI.getInvisiblePlayers().stream().anyMatch(uuid -> uuid.toString().equals(player.getUniqueId()));
        }

        return false;
    }

    @Override
    public List<IDSPlayer> getOnlinePlayers() {
        // A fresh wrapper is made for each player on every call, so wrappers from separate calls
        // are distinct objects.
        List<IDSPlayer> players = new ArrayList<>();
        for (Player player : proxy.getAllPlayers()) {
            players.add(new VelocityDSPlayer(discordSynthesis, player));
        }
        return players;
    }

    @Override
    public IDSPlayer getPlayer(String name) {
        // Returns null rather than an empty Optional when no connected player matches.
        return proxy.getPlayer(name)
                .map(player -> new VelocityDSPlayer(discordSynthesis, player))
                .orElse(null);
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        return proxy.getPlayer(uuid)
                .map(player -> new VelocityDSPlayer(discordSynthesis, player))
                .orElse(null);
    }

    @Override
    public void dispatchCommand(String command) {
        // Runs as the console
        proxy.getCommandManager().executeAsync(proxy.getConsoleCommandSource(), command);
    }

    @Override
    public void dispatchCommand(String command, Object sender) {
        // sender must be a Velocity CommandSource, otherwise the cast throws ClassCastException;
        // as with the console overload, the returned future is not awaited, so this returns before
        // the command finishes.
        proxy.getCommandManager().executeAsync((CommandSource) sender, command);
    }

    @Override
    public String getPlatformName() {
        return "Velocity";
    }

    @Override
    public Object getConsoleSender() {
        return proxy.getConsoleCommandSource();
    }

    @Override
    public String getServerVersion() {
        // Version string of the running proxy software.
        return proxy.getVersion().getVersion();
    }

    @Override
    public int getPlayerCount() {
        return proxy.getPlayerCount();
    }
}
