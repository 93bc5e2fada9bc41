package me.nordavio.discordsynthesis.core.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;

/**
 * Manages module pausing with support for timers and auto-unpause.
 * 
 * This feature allows temporarily disabling modules, with optional
 * automatic re-enabling.
 */
public class PauseManager implements Lifecycle {
	
	private final IDiscordSynthesis plugin;
	/**
	 * Maps each paused module to its end time in epoch milliseconds; Long.MAX_VALUE marks an
	 * indefinite pause. Concurrent because the repeating expiry task and callers touch it.
	 */
	private final Map<Modules, Long> pausedModules = new ConcurrentHashMap<>();
	
	public PauseManager(IDiscordSynthesis plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public void initialize() {
		// Start timer check task
		plugin.scheduleRepeatingTask(this::checkExpiredPauses, 20L);
	}
	
	@Override
	public void shutdown() {
		pausedModules.clear();
	}
	
	@Override
	public void reload() {
		// Pause states persist during reload
	}
	
	/**
	 * Pause a module with optional duration.
	 * 
	 * @param module   The module to pause
	 * @param duration Duration in seconds (-1 for indefinite)
	 * @return true if paused successfully
	 */
	public boolean pauseModule(Modules module, long duration) {
		if (!module.isPauseable()) {
			return false;
		}
		
		// A module already paused is rejected, so a running timer is never extended or replaced;
		// unpause it first.
		if (isPaused(module)) {
			return false;
		}
		
		long endTime;
		// Zero and negative durations both mean indefinite, so parseDuration's -1 for bad input
		// also pauses forever.
		if (duration <= 0) {
			// Indefinite pause
			endTime = Long.MAX_VALUE;
		} else {
			// Seconds to milliseconds, e.g. 300 seconds ends 300000 ms from now; a huge duration
			// can overflow the long.
			endTime = System.currentTimeMillis() + (duration * 1000);
		}
		
		pausedModules.put(module, endTime);
		plugin.getCore().getLoggingManager().log(
				"Module " + module.getDisplayName() + " paused for " +
						(duration > 0 ? duration + " seconds" : "indefinitely")
		);
		
		return true;
	}
	
	/**
	 * Unpause a module.
	 * 
	 * @param module The module to unpause
	 * @return true if unpaused successfully
	 */
	public boolean unpauseModule(Modules module) {
		if (!isPaused(module)) {
			return false;
		}
		
		pausedModules.remove(module);
		plugin.getCore().getLoggingManager().log("Module " + module.getDisplayName() + " unpaused");
		return true;
	}
	
	/**
	 * Unpause all modules.
	 * 
	 * @return Number of modules unpaused
	 */
	public int unpauseAll() {
		int count = pausedModules.size();
		pausedModules.clear();
		if (count > 0) {
			plugin.getCore().getLoggingManager().log("All modules unpaused (" + count + " modules)");
		}
		return count;
	}
	
	/**
	 * Check if a module is paused.
	 * 
	 * @param module The module to check
	 * @return true if paused
	 */
	public boolean isPaused(Modules module) {
		// Expiry is also checked here on read, so a pause ends on time even between runs of the
		// repeating task.
		Long endTime = pausedModules.get(module);
		if (endTime == null) {
			return false;
		}
		
		// Check if timer expired
		if (endTime != Long.MAX_VALUE && System.currentTimeMillis() >= endTime) {
			// Auto-unpause
			pausedModules.remove(module);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Get remaining pause duration.
	 * 
	 * @param module The module to check
	 * @return Remaining time in seconds, or -1 for indefinite, or 0 if not paused
	 */
	public long getRemainingTime(Modules module) {
		Long endTime = pausedModules.get(module);
		if (endTime == null) {
			return 0;
		}
		
		if (endTime == Long.MAX_VALUE) {
			return -1; // Indefinite
		}
		
		// Integer division truncates, e.g. 1999 ms left reports 1 second; a pause in its last
		// second reports 0.
		long remaining = (endTime - System.currentTimeMillis()) / 1000;
		return Math.max(0, remaining);
	}
	
	/**
	 * Get all paused modules and their remaining times.
	 * 
	 * @return Map of paused modules to remaining seconds (-1 for indefinite)
	 */
	public Map<Modules, Long> getPausedModules() {
		Map<Modules, Long> result = new HashMap<>();
		for (Map.Entry<Modules, Long> entry : pausedModules.entrySet()) {
			long remaining = getRemainingTime(entry.getKey());
			// Entries at 0 seconds are dropped as expired, except indefinite ones, which report
			// -1.
			if (remaining != 0 || entry.getValue() == Long.MAX_VALUE) {
				result.put(entry.getKey(), remaining);
			}
		}
		return result;
	}
	
	/**
	 * Check for expired pauses and remove them.
	 */
	private void checkExpiredPauses() {
		long now = System.currentTimeMillis();
		// Removal goes through the concurrent map's entry set, so pauses added meanwhile are kept.
		pausedModules.entrySet().removeIf(entry -> {
			if (entry.getValue() != Long.MAX_VALUE && now >= entry.getValue()) {
				plugin.getCore().getLoggingManager().log(
						"Module " + entry.getKey().getDisplayName() + " auto-unpaused (timer expired)"
				);
				return true;
			}
			return false;
		});
	}
	
	/**
	 * Parse duration string to seconds.
	 * Supports formats: 30s, 5m, 2h, 1d, or plain number (seconds)
	 * 
	 * @param durationStr Duration string
	 * @return Duration in seconds, or -1 if invalid
	 */
	public static long parseDuration(String durationStr) {
		if (durationStr == null || durationStr.isEmpty()) {
			return -1;
		}
		
		try {
			// Remove "for" if present
			String cleaned = durationStr.toLowerCase().replace("for", "").trim();
			
			// A blank or all "for" string leaves an empty string and throws here, which is caught
			// and returns -1.
			char lastChar = cleaned.charAt(cleaned.length() - 1);
			long multiplier = 1;
			long value;
			
			switch (lastChar) {
				case 's': // seconds
					multiplier = 1;
					value = Long.parseLong(cleaned.substring(0, cleaned.length() - 1));
					break;
				case 'm': // minutes
					multiplier = 60;
					value = Long.parseLong(cleaned.substring(0, cleaned.length() - 1));
					break;
				case 'h': // hours
					multiplier = 3600;
					value = Long.parseLong(cleaned.substring(0, cleaned.length() - 1));
					break;
				case 'd': // days
					multiplier = 86400;
					value = Long.parseLong(cleaned.substring(0, cleaned.length() - 1));
					break;
				default:
					// Plain number = seconds
					value = Long.parseLong(cleaned);
					break;
			}
			
			// E.g. "2h" gives 2 * 3600 = 7200; negative values like "-5m" pass through as -300.
			return value * multiplier;
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			return -1;
		}
	}
	
	/**
	 * Format duration in seconds to human-readable string.
	 * 
	 * @param seconds Duration in seconds (-1 for indefinite)
	 * @return Formatted string
	 */
	public static String formatDuration(long seconds) {
		if (seconds < 0) {
			return "indefinite";
		}
		
		if (seconds == 0) {
			return "0s";
		}
		
		// Breaks seconds into units largest first, e.g. 90061 gives "1d 1h 1m 1s"; zero units are
		// skipped.
		long days = seconds / 86400;
		seconds %= 86400;
		long hours = seconds / 3600;
		seconds %= 3600;
		long minutes = seconds / 60;
		seconds %= 60;
		
		StringBuilder sb = new StringBuilder();
		if (days > 0) sb.append(days).append("d ");
		if (hours > 0) sb.append(hours).append("h ");
		if (minutes > 0) sb.append(minutes).append("m ");
		if (seconds > 0) sb.append(seconds).append("s");
		
		return sb.toString().trim();
	}
}
