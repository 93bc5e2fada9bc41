// Stand-in for Velocity's event manager, as the running proxy needs it.
package stubs.velocity;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls the {@link Subscribe} methods of registered listeners, FIRST to LAST, on the firing
 * thread, so the host reads the result the listeners left as soon as fire returns.
 */
final class EventBus implements EventManager {
    private record Handler(Object plugin, Object listener, Method method, PostOrder order) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object plugin, Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, subscribe.order()));
            }
        }
    }

    @Override
    public void unregisterListener(Object plugin, Object listener) {
        handlers.removeIf(handler -> handler.plugin == plugin && handler.listener == listener);
    }

    /**
     * A listener that throws is reported and the others still run, as on the real proxy.
     */
    <E> E fire(E event) {
        handlers.stream().filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::order))
                .forEach(handler -> {
                    try {
                        // A returned EventTask is ignored here, unlike Velocity, which waits for
                        // it before later handlers.
                        handler.method.invoke(handler.listener, event);
                    } catch (InvocationTargetException e) {
                        System.err.println("Listener " + handler.method + " failed on " + event.getClass().getSimpleName());
                        e.getCause().printStackTrace();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
        return event;
    }
}
