// Stand-in for the Spigot server's plugin manager and event bus (org.bukkit.plugin.PluginManager, implemented by the host).
package stubs.spigot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.logging.log4j.LogManager;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/**
 * The loaded plugin and the other plugins present by name (their stand-ins live in stubs/), and
 * the event bus: listeners sit in each event class's HandlerList, in priority order.
 */
final class Plugins implements PluginManager {
    private final SpigotServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    Plugins(SpigotServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    /** A present plugin whose API is a stand-in in stubs/; it is enabled from the start. */
    void addPresent(String name) {
        add(new Present(name, server));
    }

    List<Plugin> all() {
        return List.copyOf(plugins.values());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        server.disable(plugin);
    }

    /** Like Bukkit: public methods (inherited too) and the class's own private ones. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!type.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            registerEvent(type, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // Bukkit refuses a plugin that is not enabled with IllegalPluginAccessException; this stub
        // registers it anyway.
        handlers(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** Calls every listener in order; one listener's failure is logged and the rest still run. */
    <E extends Event> E callEvent(E event) {
        // Unlike Bukkit, listeners of disabled plugins still get the event, and the calling thread
        // is not checked against the event's asynchronous flag.
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            try {
                registered.callEvent(event);
            } catch (EventException e) {
                LogManager.getLogger("Server").error("Could not pass event " + event.getEventName() + " to "
                        + registered.getPlugin().getName(), e.getCause());
            }
        }
        return event;
    }

    /** The event class's static getHandlerList(), looked up the class and its parents as Bukkit does. */
    private static HandlerList handlers(Class<?> type) {
        for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // try the parent
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList() on " + type.getName());
    }

    /** Another plugin named present (Vault, PlaceholderAPI...): only its name and state. */
    private record Present(String name, SpigotServer server) implements Plugin {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public File getDataFolder() {
            return server.folder().resolve("plugins").resolve(name).toFile();
        }

        @Override
        public PluginDescriptionFile getDescription() {
            String yml = "name: " + name + "\nmain: stand.in." + name + "\nversion: stand-in\n";
            return new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(name);
        }

        @Override
        public Server getServer() {
            return server;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onEnable() {
        }

        @Override
        public void onDisable() {
        }
    }
}
