/*
 * Contract for objects whose handling can be stopped through a cancelled flag.
 */
package me.nordavio.discordsynthesis.core.api;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancelled);
}
