// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

/** One provider of a service. */
public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(Class<T> service, T provider) {
        this.provider = service.cast(provider);
    }

    public T getProvider() {
        return provider;
    }
}
