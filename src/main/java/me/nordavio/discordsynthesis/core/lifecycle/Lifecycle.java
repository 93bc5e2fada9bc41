package me.nordavio.discordsynthesis.core.lifecycle;

public interface Lifecycle {

    void initialize();

    void shutdown();

    default void reload() {
        // Optional: override if the component supports reloading
    }

    /**
     * Defaults to true for components that keep no initialization state.
     */
    default boolean isInitialized() {
        return true;
    }
}
