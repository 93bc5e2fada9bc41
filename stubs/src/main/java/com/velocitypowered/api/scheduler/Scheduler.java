// Stand-in for Velocity's com.velocitypowered.api.scheduler.Scheduler.
package com.velocitypowered.api.scheduler;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Runs plugin tasks on the proxy's own threads, never on the caller's.
 */
public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable runnable);

    /**
     * The plugin's tasks that are still scheduled.
     */
    Collection<ScheduledTask> tasksByPlugin(Object plugin);

    interface TaskBuilder {
        TaskBuilder delay(long time, TimeUnit unit);

        TaskBuilder repeat(long time, TimeUnit unit);

        ScheduledTask schedule();
    }
}
