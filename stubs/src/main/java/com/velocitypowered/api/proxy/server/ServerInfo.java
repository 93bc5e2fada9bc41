// Stand-in for Velocity's com.velocitypowered.api.proxy.server.ServerInfo.
package com.velocitypowered.api.proxy.server;

import java.net.InetSocketAddress;
import java.util.Objects;

/**
 * A backend server's name and address.
 */
public final class ServerInfo {
    private final String name;
    private final InetSocketAddress address;

    /**
     * No null check here, unlike Velocity, which rejects a null name or address.
     */
    public ServerInfo(String name, InetSocketAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerInfo other && name.equals(other.name) && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address);
    }
}
