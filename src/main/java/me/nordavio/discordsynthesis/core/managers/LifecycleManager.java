/*
 * Holds Lifecycle components in registration order and drives them together. initializeAll runs
 * them once in that order, and shutdownAll runs them in reverse, so a component registered later
 * stops before the ones it came after. The initialized flag blocks a second initializeAll and a
 * shutdownAll without an earlier initialize, while reloadAll ignores it. An exception from one
 * component is logged through ErrorHandler and does not stop the rest.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

/**
 * Manages the lifecycle of all plugin components.
 * Handles initialization, shutdown, and reload in correct order.
 */
public class LifecycleManager {
	
	private final List<Lifecycle> components = new ArrayList<>();
	private final Logger logger;
	/**
	 * Guards against double initialization and against shutdown before initialization.
	 */
	private boolean initialized = false;
	
	public LifecycleManager(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Register a lifecycle component.
	 *
	 * @param component the component to register
	 */
	public void register(Lifecycle component) {
		// Duplicates are not rejected, so a component registered twice is called twice in each
		// pass.
		components.add(component);
	}
	
	/**
	 * Initialize all components in registration order.
	 */
	public void initializeAll() {
		if (initialized) {
			logger.warning("LifecycleManager already initialized!");
			return;
		}
		
		logger.info("Initializing " + components.size() + " components...");
		
		// Iterating a copy lets a component register another during initialize without a
		// ConcurrentModificationException; the new one is not initialized in this pass.
		for (Lifecycle component : new ArrayList<>(components)) {
			try {
				component.initialize();
				logger.fine("Initialized: " + component.getClass().getSimpleName());
			} catch (Exception e) {
				ErrorHandler.handle(logger, e, "Failed to initialize component",
						"component", component.getClass().getSimpleName());
			}
		}
		
		// Set even if some components failed, so shutdownAll will later call shutdown on all of
		// them, including those whose initialize threw.
		initialized = true;
		logger.info("All components initialized successfully");
	}
	
	/**
	 * Shutdown all components in reverse registration order.
	 */
	public void shutdownAll() {
		if (!initialized) {
			logger.warning("LifecycleManager not initialized, skipping shutdown");
			return;
		}
		
		logger.info("Shutting down " + components.size() + " components...");
		
		// Walks the live list by index from last to first: with A, B and C registered, the order
		// is C, B, A.
		for (int i = components.size() - 1; i >= 0; i--) {
			Lifecycle component = components.get(i);
			try {
				component.shutdown();
				logger.fine("Shutdown: " + component.getClass().getSimpleName());
			} catch (Exception e) {
				ErrorHandler.handle(logger, e, "Failed to shutdown component",
						"component", component.getClass().getSimpleName());
			}
		}
		
		// Cleared so that initializeAll can run again afterwards.
		initialized = false;
		logger.info("All components shutdown successfully");
	}
	
	/**
	 * Reload all components in registration order.
	 */
	public void reloadAll() {
		// Runs whether or not the components were initialized.
		logger.info("Reloading " + components.size() + " components...");
		
		for (Lifecycle component : new ArrayList<>(components)) {
			try {
				component.reload();
				logger.fine("Reloaded: " + component.getClass().getSimpleName());
			} catch (Exception e) {
				ErrorHandler.handle(logger, e, "Failed to reload component",
						"component", component.getClass().getSimpleName());
			}
		}
		
		logger.info("All components reloaded successfully");
	}
	
	/**
	 * Clear all components.
	 */
	public void clear() {
		// Drops components without calling shutdown, and resets the flag so that a new set can be
		// initialized.
		components.clear();
		initialized = false;
	}
	
	/**
	 * Get the number of registered components.
	 */
	public int getComponentCount() {
		return components.size();
	}
}
