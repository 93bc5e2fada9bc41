/*
 * Keeps stat channels on Discord current: each enabled stat from the registry gets its own
 * repeating task on a shared two-thread scheduler, and each run looks up the stat's guild channel
 * and rewrites its name, its topic or both from the stat's current text. Runs of one stat are
 * spaced by a one-minute check against lastUpdateTime. scheduledTasks holds each stat's future so
 * reload and shutdown can cancel them. initialize must run first, since scheduleStatUpdate needs
 * the scheduler it creates. updateStats is a one-off pass over all stats that skips the spacing
 * check.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.stats.IStat;
import me.nordavio.discordsynthesis.core.stats.StatRegistry;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.entities.channel.Channel;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;

public class StatsManager implements Lifecycle {

  private static final int DEFAULT_UPDATE_INTERVAL = 300; // seconds
  private static final int MIN_UPDATE_INTERVAL = 60; // seconds
  private static final long RATE_LIMIT_WINDOW_MS = 300000L; // 5 minutes

  private final IDiscordSynthesis plugin;
  private final ConfigUtil config;
  private final StatRegistry statRegistry;
  private ScheduledExecutorService scheduler;
  /**
   * Maps each scheduled stat to its repeating task; entries exist only for stats that were enabled
   * when scheduling ran.
   */
  private final Map<IStat, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();
  /**
   * Wall-clock time in milliseconds of each stat's last update pass that got as far as queuing its
   * channel edits; canUpdate reads it and reload clears it.
   */
  private final Map<IStat, Long> lastUpdateTime = new ConcurrentHashMap<>();
  private boolean initialized = false;

  public StatsManager(IDiscordSynthesis plugin, StatRegistry statRegistry) {
    this.plugin = plugin;
    this.statRegistry = statRegistry;
    this.config = new ConfigUtil(plugin);
  }

  @Override
  public void initialize() {
    // A second call returns early, so a second scheduler and a duplicate set of tasks are not
    // created.
    if (initialized) {
      return;
    }

    // Both threads are daemons, so an unfinished stats task never keeps the JVM alive.
    scheduler =
        Executors.newScheduledThreadPool(
            2,
            r -> {
              Thread thread = new Thread(r, "DiscordSynthesis-StatsUpdate");
              thread.setDaemon(true);
              return thread;
            });

    scheduleAllStats();

    plugin.logConsole(plugin.colorCode("&aStatsManager initialized with flexible scheduling"));
    initialized = true;
  }

  @Override
  public void shutdown() {
    // Tasks are cancelled without interrupting, so a run that is already editing a channel
    // finishes its current pass.
    scheduledTasks.values().forEach(task -> task.cancel(false));
    scheduledTasks.clear();

    if (scheduler != null && !scheduler.isShutdown()) {
      scheduler.shutdown();
      try {
        // Waits up to three seconds for running updates, then interrupts whatever is still going.
        if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
          scheduler.shutdownNow();
        }
      } catch (InterruptedException e) {
        scheduler.shutdownNow();
        // Restores the interrupt flag so the caller still sees that it was interrupted.
        Thread.currentThread().interrupt();
      }
    }

    lastUpdateTime.clear();
    initialized = false;
  }

  @Override
  public void reload() {
    scheduledTasks.values().forEach(task -> task.cancel(false));
    scheduledTasks.clear();
    // Clearing the timestamps lets the immediate update in scheduleStatUpdate pass canUpdate
    // instead of being skipped as too soon.
    lastUpdateTime.clear();

    scheduleAllStats();
    plugin.logConsole(plugin.colorCode("&aStatsManager reloaded"));
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }

  private void scheduleAllStats() {
    // With the stats module off, nothing is scheduled, and no tasks exist until a later reload
    // finds the module on.
    if (!ModuleGuard.isEnabled(plugin, Modules.STATS)) {
      return;
    }

    for (IStat stat : statRegistry.getRegisteredStats()) {
      if (stat.isEnabled()) {
        scheduleStatUpdate(stat);
      }
    }
  }

  private void scheduleStatUpdate(IStat stat) {
    // Zero or negative intervals fall back to 300 seconds, and anything under 60 is raised to 60:
    // 0 becomes 300, 30 becomes 60 with a warning, and 120 stays 120.
    int intervalSeconds = stat.getUpdateIntervalSeconds();

    if (intervalSeconds <= 0) {
      intervalSeconds = DEFAULT_UPDATE_INTERVAL;
    }

    if (intervalSeconds < MIN_UPDATE_INTERVAL) {
      ErrorHandler.warn(
          plugin.getLogger(),
          "Stat update interval too short, using minimum: " + MIN_UPDATE_INTERVAL,
          "statName", stat.getName(),
          "requestedInterval", intervalSeconds);
      intervalSeconds = MIN_UPDATE_INTERVAL;
    }

    final int finalInterval = intervalSeconds;

    // Runs one update straight away on the calling thread, since the repeating task's first run
    // waits a full interval.
    updateSingleStat(stat);

    ScheduledFuture<?> task =
        scheduler.scheduleAtFixedRate(
            () -> updateSingleStat(stat), finalInterval, finalInterval, TimeUnit.SECONDS);

    // put replaces any earlier future for the same stat, so callers cancel and clear the map
    // first, as reload does.
    scheduledTasks.put(stat, task);
  }

  public void updateSingleStat(IStat stat) {
    // The module and stat checks run on every call because either can be switched off after the
    // task was scheduled; the task stays scheduled and just returns.
    if (!ModuleGuard.isEnabled(plugin, Modules.STATS)) {
      return;
    }

    // Skip disabled stats
    if (!stat.isEnabled()) {
      return;
    }

    // Rate limiting check
    if (!canUpdate(stat)) {
      // Example: a stat updated at 10 000 ms and called again at 40 000 ms has 30 000 ms elapsed,
      // which is below 60 000, so this run is logged and dropped.
      plugin.getCore()
          .getLoggingManager()
          .log("Skipping stat update due to rate limit: " + stat.getName());
      return;
    }

    try {
      // A missing channel disables the stat, so later scheduled runs stop at the isEnabled check.
      GuildChannel ch = plugin.getCore().getDiscordBot().getBot().getGuildChannelById(stat.getChannelId());

      if (ch == null) {
        ErrorHandler.warn(
            plugin.getLogger(), "Invalid stat channel specified", "statName", stat.getName());
        stat.disable();
        return;
      }

      IStat.UpdateType updateType = stat.getUpdateType();

      if (updateType == IStat.UpdateType.NAME_ONLY
          || updateType == IStat.UpdateType.BOTH) {
        updateChannelName(ch, stat);
      }

      if (updateType == IStat.UpdateType.TOPIC_ONLY
          || updateType == IStat.UpdateType.BOTH) {
        // For BOTH on a non-text channel, the name is still updated and the topic is skipped
        // without a warning; only TOPIC_ONLY warns.
        if (ch instanceof TextChannel textChannel) {
          updateChannelTopic(textChannel, stat);
        } else if (updateType == IStat.UpdateType.TOPIC_ONLY) {
          ErrorHandler.warn(
              plugin.getLogger(),
              "Cannot update topic on non-text channel",
              "statName",
              stat.getName(),
              "channelType",
              ch.getType().name());
        }
      }

      // Recorded once the edits are queued, not when Discord confirms them; an exception or a
      // missing channel leaves the previous time in place.
      lastUpdateTime.put(stat, System.currentTimeMillis());

    } catch (Exception e) {
      // Exceptions from the lookup or queuing are logged and swallowed, so a failing stat does not
      // end its repeating task, which scheduleAtFixedRate would stop after a throw.
      ErrorHandler.handle(
          plugin.getLogger(),
          e,
          "Error updating stat channel",
          "statName", stat.getName());
    }
  }

  /**
   * Queues a rename only when the stat yields non-empty text that differs from the current name,
   * which saves a Discord request when nothing changed. The request runs asynchronously; its
   * failure callback sends Exceptions to ErrorHandler and other Throwables to a plain warning.
   */
  private void updateChannelName(Channel channel, IStat stat) {
    String newName = stat.getChannelText();
    if (newName == null || newName.isEmpty()) {
      return;
    }

    if (channel.getName().equals(newName)) {
      return;
    }

    if (channel instanceof GuildChannel guildChannel) {
      guildChannel
          .getManager()
          .setName(newName)
          .queue(
              ignored -> {},
              error -> {
                if (error instanceof Exception ex) {
                  ErrorHandler.handle(
                      plugin.getLogger(),
                      ex,
                      "Failed to update channel name",
                      "statName", stat.getName());
                } else {
                  plugin.getLogger().warning("Failed to update channel name for " + stat.getName() + ": " + error.getMessage());
                }
              });
    }
  }

  private void updateChannelTopic(TextChannel channel, IStat stat) {
    String newTopic = stat.getChannelTopic();
    // A null topic means no change, but an empty string is still sent.
    if (newTopic == null) {
      return;
    }

    // channel.getTopic() may be null; equals then returns false and the new topic is sent.
    if (newTopic.equals(channel.getTopic())) {
      return;
    }

    channel
        .getManager()
        .setTopic(newTopic)
        .queue(
            ignored -> {},
            error -> {
              if (error instanceof Exception ex) {
                ErrorHandler.handle(
                    plugin.getLogger(),
                    ex,
                    "Failed to update channel topic",
                    "statName", stat.getName());
              } else {
                plugin.getLogger().warning("Failed to update channel topic for " + stat.getName() + ": " + error.getMessage());
              }
            });
  }

  /** Check if stat can be updated (rate limiting). */
  private boolean canUpdate(IStat stat) {
    // Returns true for a stat with no recorded update, or when at least 60 000 ms have passed
    // since the last recorded one.
    Long lastUpdate = lastUpdateTime.get(stat);
    if (lastUpdate == null) {
      return true;
    }

    long timeSinceLastUpdate = System.currentTimeMillis() - lastUpdate;
    return timeSinceLastUpdate >= 60000;
  }

  /**
   * Updates every enabled stat once on the calling thread. It uses the same channel lookup and
   * disabling as updateSingleStat, but it skips the rate-limit check, does not record
   * lastUpdateTime, and skips a topic on a non-text channel silently.
   */
  public void updateStats() {
    if (!ModuleGuard.isEnabled(plugin, Modules.STATS)) {
      return;
    }

    for (IStat stat : statRegistry.getRegisteredStats()) {
      if (!stat.isEnabled()) {
        continue;
      }

      try {
        GuildChannel ch = plugin.getCore().getDiscordBot().getBot().getGuildChannelById(stat.getChannelId());

        if (ch == null) {
          ErrorHandler.warn(
              plugin.getLogger(), "Invalid stat channel specified", "statName", stat.getName());
          stat.disable();
          continue;
        }

        IStat.UpdateType updateType = stat.getUpdateType();

        if (updateType == IStat.UpdateType.NAME_ONLY
            || updateType == IStat.UpdateType.BOTH) {
          updateChannelName(ch, stat);
        }

        if ((updateType == IStat.UpdateType.TOPIC_ONLY
                || updateType == IStat.UpdateType.BOTH)
            && ch instanceof TextChannel) {
          updateChannelTopic((TextChannel) ch, stat);
        }

      } catch (Exception e) {
        ErrorHandler.handle(
            plugin.getLogger(),
            e,
            "Error updating stat channel",
            "statName", stat.getName());
      }
    }
  }

  /** Get the scheduled task for a specific stat. */
  public ScheduledFuture<?> getScheduledTask(IStat stat) {
    // Returns null for a stat that was never scheduled or whose task was cleared by reload or
    // shutdown.
    return scheduledTasks.get(stat);
  }
}
