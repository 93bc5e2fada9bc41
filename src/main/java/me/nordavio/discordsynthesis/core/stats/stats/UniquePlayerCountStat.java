/*
 * Adapts one configured custom stat to IStat by filling the %v% placeholder in the configured
 * channel text and topic with the plugin's all-player count. The disabled flag starts from the
 * config's enabled setting, and disable() can only turn the stat off, never back on. Update type
 * and interval come straight from the same config entry.
 */
package me.nordavio.discordsynthesis.core.stats.stats;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.stats.IStat;

public class UniquePlayerCountStat implements IStat {

    private IDiscordSynthesis plugin;
    private FeaturesConfig.CustomStat statConfig;
    private boolean isDisabled;

    public UniquePlayerCountStat(IDiscordSynthesis plugin, FeaturesConfig.CustomStat statConfig) {
        this.plugin = plugin;
        this.statConfig = statConfig;
        this.isDisabled = !statConfig.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // Both conditions must hold, so a stat left with a null or blank channel ID stays off even
        // when the config marks it enabled.
        return !isDisabled && getChannelId() != null && !getChannelId().isBlank();
    }

    @Override
    public String getChannelId() {
        return statConfig.getChannelId();
    }

    @Override
    public String getChannelText() {
        return statConfig.getText().replace("%v%", String.valueOf(plugin.getAllPlayerCount()));
    }

    @Override
    public String getChannelTopic() {
        // A null or empty topic yields null, which tells callers no topic update is needed; %v%
        // and %unique% both receive the same count.
        if (statConfig.getTopic() != null && !statConfig.getTopic().isEmpty()) {
            return statConfig.getTopic()
                    .replace("%v%", String.valueOf(plugin.getAllPlayerCount()))
                    .replace("%unique%", String.valueOf(plugin.getAllPlayerCount()));
        }
        return null;
    }

    @Override
    public UpdateType getUpdateType() {
        try {
            // The name is matched case-insensitively, so "topic_only" becomes TOPIC_ONLY, while an
            // unknown name or a null value falls into the catch and yields NAME_ONLY.
            return UpdateType.valueOf(statConfig.getUpdateType().toUpperCase());
        } catch (Exception e) {
            return UpdateType.NAME_ONLY;
        }
    }
    
    @Override
    public int getUpdateIntervalSeconds() {
        return statConfig.getUpdateIntervalSeconds();
    }
    
    @Override
    public String getName() {
        return "Unique Player Count";
    }
    
    @Override
    public void disable() {
        this.isDisabled = true;
    }
}
