/*
 * Maps a Class object to a single implementation so components can look up shared services by
 * type. Lookups match the exact key class only, not subtypes or interfaces that the stored object
 * implements.
 */
package me.nordavio.discordsynthesis.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ServiceRegistry {
    private final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Replaces any earlier instance under the same key. A null implementation is stored, so
     * hasService then returns true while getService returns empty.
     */
    public <T> void register(Class<T> serviceClass, T implementation) {
        services.put(serviceClass, implementation);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getService(Class<T> serviceClass) {
        // The unchecked cast holds because register ties each stored value to its key's type
        // parameter.
        return Optional.ofNullable((T) services.get(serviceClass));
    }

    /**
     * Throws with the class name when nothing or null is stored under the key.
     */
    public <T> T getRequiredService(Class<T> serviceClass) {
        return getService(serviceClass)
                .orElseThrow(() -> new IllegalStateException(
                        "Required service not registered: " + serviceClass.getName()));
    }

    public boolean hasService(Class<?> serviceClass) {
        return services.containsKey(serviceClass);
    }

    public void unregister(Class<?> serviceClass) {
        services.remove(serviceClass);
    }

    public void clear() {
        services.clear();
    }
}
