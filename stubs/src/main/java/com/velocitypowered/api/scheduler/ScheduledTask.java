// Stand-in for Velocity's com.velocitypowered.api.scheduler.ScheduledTask.
package com.velocitypowered.api.scheduler;

/**
 * A scheduled task; cancelling it stops any further run.
 */
public interface ScheduledTask {
    void cancel();
}
