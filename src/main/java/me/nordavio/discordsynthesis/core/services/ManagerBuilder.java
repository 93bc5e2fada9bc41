/*
 * Fluent helper that adds managers to a ManagerRegistry and, for Lifecycle managers, also to a
 * LifecycleManager in the same step. Each register call returns the builder, so calls can be
 * chained.
 */
package me.nordavio.discordsynthesis.core.services;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.managers.LifecycleManager;

public class ManagerBuilder {
    private final IDiscordSynthesis plugin;
    private final ManagerRegistry managerRegistry;
    private final LifecycleManager lifecycleManager;

    private ManagerBuilder(IDiscordSynthesis plugin, ManagerRegistry managerRegistry, LifecycleManager lifecycleManager) {
        this.plugin = plugin;
        this.managerRegistry = managerRegistry;
        this.lifecycleManager = lifecycleManager;
    }

    public static ManagerBuilder create(IDiscordSynthesis plugin, ManagerRegistry managerRegistry, LifecycleManager lifecycleManager) {
        return new ManagerBuilder(plugin, managerRegistry, lifecycleManager);
    }

    /**
     * Registers the same instance in both places, so it can be looked up by type and also receives
     * lifecycle calls.
     */
    public <T extends Lifecycle> ManagerBuilder register(Class<T> type, T manager) {
        managerRegistry.register(type, manager);
        lifecycleManager.register(manager);
        return this;
    }

    public <T extends Lifecycle> ManagerBuilder register(Class<T> type, ManagerFactory<T> factory) {
        // The factory runs right away with the plugin, so the manager is built at registration
        // time.
        T manager = factory.create(plugin);
        return register(type, manager);
    }

    /**
     * Registry only: the instance gets no lifecycle calls through this builder, and it does not
     * need to implement Lifecycle.
     */
    public <T> ManagerBuilder registerOnly(Class<T> type, T instance) {
        managerRegistry.register(type, instance);

        return this;
    }

    @FunctionalInterface
    public interface ManagerFactory<T> {
        T create(IDiscordSynthesis plugin);
    }
}
