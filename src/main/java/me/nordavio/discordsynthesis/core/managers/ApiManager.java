/*
 * Reflection-based event bus. subscribe scans a listener object's @Subscribe methods, checks each
 * one and files it under its event parameter class in priority order. callEvent looks up the list
 * for the event's exact runtime class and invokes each method in turn, logging failures instead of
 * stopping. registeredObjects tracks subscribed objects for duplicate checks and counts, while
 * listenersByEvent holds the per-method entries; unsubscribe and shutdown remove from both.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.api.ListenerPriority;
import me.nordavio.discordsynthesis.core.api.Subscribe;
import me.nordavio.discordsynthesis.core.api.events.Event;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

public class ApiManager implements Lifecycle {

    /**
     * Keyed by the exact parameter class of each handler method; the copy-on-write lists let
     * callEvent iterate while other threads subscribe or unsubscribe.
     */
    private final Map<Class<? extends Event>, List<RegisteredListener>> listenersByEvent = new ConcurrentHashMap<>();

    private final List<Object> registeredObjects = new CopyOnWriteArrayList<>();

    @Override
    public void initialize() {
    }

    @Override
    public void shutdown() {
        unsubscribeAll();
    }

    @Override
    public void reload() {

    }

    /**
     * Subscribes an object to the event bus.
     * The object's methods annotated with @Subscribe will
     * receive events matching the method's parameter type.
     */
    @SuppressWarnings("unchecked")
    public void subscribe(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        if (registeredObjects.contains(listener)) {
            throw new IllegalArgumentException("Listener is already registered");
        }

        List<RegisteredListener> registered = new ArrayList<>();
        Class<?> clazz = listener.getClass();

        // getDeclaredMethods covers only methods declared on the listener's own class, so
        // @Subscribe methods inherited from a superclass are not registered.
        for (Method method : clazz.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(Subscribe.class)) continue;

            if (method.getParameterCount() != 1) {
                // A bad method throws partway through; no method of the object is in the map yet.
                throw new IllegalArgumentException(
                        "Method " + method.getName() + " must have exactly one parameter"
                );
            }

            Class<?> paramType = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(paramType)) {
                throw new IllegalArgumentException(
                        "Method " + method.getName() + " parameter must be a subclass of Event"
                );
            }

            // Lets private or otherwise inaccessible handler methods be invoked later.
            method.setAccessible(true);
            ListenerPriority priority = method.getAnnotation(Subscribe.class).priority();
            RegisteredListener rl = new RegisteredListener(listener, method, priority);

            registered.add(rl);
        }

        // An object with no annotated methods is rejected rather than recorded as an empty
        // subscription.
        if (registered.isEmpty()) {
            throw new IllegalArgumentException(
                    "Listener " + clazz.getName() + " has no methods annotated with @Subscribe"
            );
        }

        for (RegisteredListener rl : registered) {
            listenersByEvent
                    .computeIfAbsent((Class<? extends Event>) rl.method.getParameterTypes()[0], k -> new CopyOnWriteArrayList<>())
                    .add(rl);
        }

        // Sort by priority
        for (List<RegisteredListener> list : listenersByEvent.values()) {
            // Every list is re-sorted on each subscribe, ascending by priority slot, so a lower
            // slot runs earlier; the sort is stable, so equal priorities keep registration order.
            list.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
        }

        registeredObjects.add(listener);
    }

    /**
     * Unsubscribe an object from the event bus.
     */
    public void unsubscribe(Object listener) {
        if (listener == null) return;

        // registeredObjects.remove matches by equals, while the removeIf below drops handler
        // entries only for the identical object; emptied lists stay in the map.
        registeredObjects.remove(listener);
        for (List<RegisteredListener> list : listenersByEvent.values()) {
            list.removeIf(rl -> rl.getListener() == listener);
        }
    }

    /**
     * Unregister all listeners from all events.
     * Clears the internal maps and lists.
     */
    public void unsubscribeAll() {
        registeredObjects.clear();
        listenersByEvent.clear();
    }

    /**
     * Publishes an event to all subscribed listeners.
     */
    public <T extends Event> T callEvent(T event) {
        if (event == null) {
            throw new IllegalArgumentException("Event cannot be null");
        }

        // Lookup uses the exact runtime class, so a handler whose parameter is a supertype of the
        // event's class is not called.
        List<RegisteredListener> listeners = listenersByEvent.get(event.getClass());
        if (listeners == null || listeners.isEmpty()) {
            return event; // no listeners
        }

        // Iterates a copy-on-write snapshot, so handlers added or removed during dispatch take
        // effect only from the next call.
        for (RegisteredListener rl : listeners) {
            try {
                rl.invoke(event);
            } catch (Exception e) {
                ErrorHandler.handle(Logger.getLogger("DiscordSynthesis-API"), e,
                        "Error while calling event",
                        "event", event.getEventName(),
                        "listener", rl.getListener().getClass().getName()
                );
            }
        }

        return event;
    }

    public int getRegisteredListenerCount() {
        return registeredObjects.size();
    }

    public int getRegisteredMethodCount() {
        // Counts handler methods, not objects: one listener with three @Subscribe methods adds one
        // to getRegisteredListenerCount and three here.
        return listenersByEvent.values().stream().mapToInt(List::size).sum();
    }

    public boolean isRegistered(Object listener) {
        return registeredObjects.contains(listener);
    }

    // Internal wrapper for method + listener + priority
    private static class RegisteredListener {
        private final Object listener;
        private final Method method;
        private final ListenerPriority priority;

        public RegisteredListener(Object listener, Method method, ListenerPriority priority) {
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }

        public Object getListener() {
            return listener;
        }

        public ListenerPriority getPriority() {
            return priority;
        }

        public void invoke(Event event) {
            try {
                method.invoke(listener, event);
            } catch (Throwable t) {
                // Method.invoke wraps a handler's exception in InvocationTargetException;
                // sneakyThrow rethrows whatever was caught unchanged and undeclared, and its
                // return type only lets the call sit after throw.
                throw sneakyThrow(t);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
