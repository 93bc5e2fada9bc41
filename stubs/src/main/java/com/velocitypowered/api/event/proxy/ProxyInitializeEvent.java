// Stand-in for Velocity's com.velocitypowered.api.event.proxy.ProxyInitializeEvent.
package com.velocitypowered.api.event.proxy;

/**
 * Fired once the proxy has loaded every plugin; plugins start their work here.
 */
public final class ProxyInitializeEvent {
}
