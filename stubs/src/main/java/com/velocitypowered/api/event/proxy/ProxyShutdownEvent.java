// Stand-in for Velocity's com.velocitypowered.api.event.proxy.ProxyShutdownEvent.
package com.velocitypowered.api.event.proxy;

/**
 * Fired when the proxy stops, before plugins are dropped.
 */
public final class ProxyShutdownEvent {
}
