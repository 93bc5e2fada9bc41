// Stand-in for Velocity's com.velocitypowered.api.event.ResultedEvent.
package com.velocitypowered.api.event;

/**
 * An event whose listeners decide an outcome, such as whether a chat message goes on.
 */
public interface ResultedEvent<R extends ResultedEvent.Result> {
    R getResult();

    void setResult(R result);

    interface Result {
        boolean isAllowed();
    }
}
