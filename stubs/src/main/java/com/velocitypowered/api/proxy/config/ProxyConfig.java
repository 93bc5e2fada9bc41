// Stand-in for Velocity's com.velocitypowered.api.proxy.config.ProxyConfig.
package com.velocitypowered.api.proxy.config;

/**
 * The proxy's configuration, as far as plugins read it.
 */
public interface ProxyConfig {
    /**
     * The player limit shown in the server list.
     */
    int getShowMaxPlayers();
}
