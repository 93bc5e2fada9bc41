/*
 * Keeps stats in registration order and hands callers a read-only view, so only registerStat can
 * add entries.
 */
package me.nordavio.discordsynthesis.core.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatRegistry {

    private List<IStat> registeredStats = new ArrayList<>();

    public void registerStat(IStat stat) {
        registeredStats.add(stat);
    }

    public List<IStat> getRegisteredStats() {
        return Collections.unmodifiableList(registeredStats);
    }
}
