package me.nordavio.discordsynthesis.core.managers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Activity;

/**
 * Manages Discord presence cycling functionality.
 * 
 * Features:
 * - Automatic presence rotation based on configured timers
 * - Placeholder replacement in activity text
 */
public class PresenceManager implements Lifecycle {

	private final IDiscordSynthesis plugin;
	private final JDA bot;
	private final ConfigUtil config;
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> currentTask;
	private int currentIndex = 0;
	/** Bumped by stopCycling, so an update already waiting to run does not start a second chain. */
	private int cycle = 0;
	private boolean initialized = false;

	public PresenceManager(IDiscordSynthesis plugin, JDA bot) {
		this.plugin = plugin;
		this.bot = bot;
		this.config = new ConfigUtil(plugin);
	}

	@Override
	public void initialize() {
		// Guards against creating a second scheduler thread on repeated initialize.
		if (initialized) {
			return;
		}

		// Create a single-threaded scheduler for presence cycling
		this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "DiscordSynthesis-PresenceCycle");
			t.setDaemon(true);
			return t;
		});

		// Start cycling if enabled
		startCycling();
		plugin.logConsole(plugin.colorCode("&aPresenceManager initialized with cycling enabled"));
		initialized = true;
	}

	@Override
	public void shutdown() {
		stopCycling();
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
			try {
				// Waits up to 3 seconds for a running update, then interrupts it.
				if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
					scheduler.shutdownNow();
				}
			} catch (InterruptedException e) {
				scheduler.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
		initialized = false;
	}

	@Override
	public synchronized void reload() {
		// Stop current cycling
		stopCycling();
		// Reset so the new presence list starts from its first entry.
		currentIndex = 0;

		// Restart with new configuration
		startCycling();
		plugin.logConsole(plugin.colorCode("&aPresenceManager reloaded"));
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Starts cycling through configured presences.
	 */
	public void startCycling() {
		// With cycling off nothing is scheduled and the current presence stays as is.
		if (!config.core().getBot().isEnablePresenceCycling()) {
			return;
		}

		List<ConfigRoot.PresenceConfig> presences = config.core().getBot().getPresences();
		if (presences == null || presences.isEmpty()) {
			plugin.logConsole(plugin.colorCode("&cNo presences configured for cycling"));
			return;
		}

		// Start the cycling task
		cyclePresence();
	}

	/**
	 * Stops the presence cycling.
	 */
	public synchronized void stopCycling() {
		// cancel(false) lets an update in progress finish; the bumped cycle keeps it, and one
		// already waiting to run, from scheduling the next task.
		cycle++;
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(false);
			currentTask = null;
		}
	}

	/**
	 * Cycles to the next presence in the list.
	 */
	private synchronized void cyclePresence() {
		List<ConfigRoot.PresenceConfig> presences = config.core().getBot().getPresences();
		if (presences == null || presences.isEmpty()) {
			return;
		}

		// Ensure index is within bounds
		if (currentIndex >= presences.size()) {
			currentIndex = 0;
		}

		ConfigRoot.PresenceConfig presence = presences.get(currentIndex);
		updatePresence(presence);

		// Move to next presence
		currentIndex++;

		// Calculate delay for next presence
		int delay = presence.getDurationSeconds();

		// If duration isn't set, use the default cycle interval
		if (delay <= 0) {
			delay = config.core().getBot().getPresenceCycleInterval();
		}

		// Schedule next presence update
		if (scheduler != null && !scheduler.isShutdown()) {
			// The next run is chained only after this one, so no two updates overlap on the
			// scheduler.
			int scheduledCycle = cycle;
			currentTask = scheduler.schedule(() -> {
				synchronized (this) {
					if (scheduledCycle == cycle) cyclePresence();
				}
			}, delay, TimeUnit.SECONDS);
		}
	}

	/**
	 * Updates the Discord presence with the given configuration.
	 *
	 * @param presence The presence configuration to apply.
	 */
	private void updatePresence(ConfigRoot.PresenceConfig presence) {
		try {
			// Convert status string to OnlineStatus
			// Use UNKNOWN as fallback and default to ONLINE to ensure we update the presence
			OnlineStatus status = OnlineStatus.fromKey(presence.getStatus().toLowerCase());
			// Unknown status keys fall back to ONLINE rather than leaving the presence unchanged.
			if (status == OnlineStatus.UNKNOWN) {
				status = OnlineStatus.ONLINE;
			}

			// Create activity
			String activityText = replacePlaceholders(presence.getActivity());
			Activity activity = createActivity(presence.getActivityType(), activityText);

			// Set presence
			bot.getPresence().setPresence(
					status,
					activity
			);

		} catch (Exception e) {
			plugin.getCore().getLoggingManager().log("Error updating presence: " + e.getMessage());
		}
	}

	/**
	 * Creates an activity based on the given type and text.
	 *
	 * @param type The activity type (0=Playing, 1=Streaming, 2=Listening, 3=Watching, 5=Competing).
	 * @param text The activity description text.
	 * @return The created Activity object.
	 */
	private Activity createActivity(int type, String text) {
		return switch (type) {
			case 0 -> Activity.playing(text);
			case 1 -> Activity.streaming(text, "https://twitch.tv");
			case 2 -> Activity.listening(text);
			case 3 -> Activity.watching(text);
			case 5 -> Activity.competing(text);
			// Type 4 and any unlisted value show as Playing.
			default -> Activity.playing(text);
		};
	}

	/**
	 * Replaces placeholders in the activity text.
	 *
	 * @param text The text with placeholders.
	 * @return The text with placeholders replaced.
	 */
	private String replacePlaceholders(String text) {
		if (text == null) return "";

		String result = text
				.replace("%players%", String.valueOf(plugin.getOnlinePlayers()))
				.replace("%maxplayers%", String.valueOf(plugin.getMaxPlayers()));
		try {
			result = result.replace("%server%", new ConfigUtil(plugin).core().getServerName());
		} catch (Exception e) {
			// Server name unavailable; leave the placeholder as is
		}
		return result;
	}

	/**
	 * Forces an immediate presence update.
	 * Useful when configuration changes or plugin events occur.
	 */
	public synchronized void forceUpdate() {
		// Restart the cycling immediately to show current stats
		stopCycling();
		// Runs on the calling thread and immediately reschedules, so the index advances one step.
		cyclePresence();
	}

	/**
	 * Gets the current presence index.
	 *
	 * @return The current index in the presence list.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}
}
