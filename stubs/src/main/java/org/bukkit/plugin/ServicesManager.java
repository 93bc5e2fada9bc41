// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

/** Services plugins provide to each other (Vault, LuckPerms); the host implements it. */
public interface ServicesManager {
    /** Null when nobody provides the service. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
