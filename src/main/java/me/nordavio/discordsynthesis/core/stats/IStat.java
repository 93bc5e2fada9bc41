package me.nordavio.discordsynthesis.core.stats;

/**
 * A stat drives the text of one channel, chosen by channel ID; implementations decide when they
 * are enabled and what text and topic to produce.
 */
public interface IStat {
    boolean isEnabled();

    String getChannelId();

    String getChannelText();
    
    default String getName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Disable this specific stat
     */
    void disable();
    
    /**
     * Get the channel topic for this stat (optional)
     * @return The topic to set, or null if no topic update needed
     */
    default String getChannelTopic() {
        return null; // By default, don't update topic
    }
    
    /**
     * Get the update type for this stat
     * @return UpdateType specifying what to update
     */
    default UpdateType getUpdateType() {
        return UpdateType.NAME_ONLY;
    }
    
    /**
     * Parsed from config by PlayerCountStat and UniquePlayerCountStat with valueOf, so config
     * strings must match these names, case aside.
     */
    enum UpdateType {
        NAME_ONLY,    // Update channel name only
        TOPIC_ONLY,   // Update channel topic only
        BOTH          // Update both name and topic
    }
    
    /**
     * Get the update interval for this stat in seconds
     * @return The update interval, 0 by default
     */
    default int getUpdateIntervalSeconds() {
        // Zero is the default when a stat gives no interval of its own.
        return 0;
    }
}
