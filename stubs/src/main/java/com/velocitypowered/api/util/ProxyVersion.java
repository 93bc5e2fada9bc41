// Stand-in for Velocity's com.velocitypowered.api.util.ProxyVersion.
package com.velocitypowered.api.util;

/**
 * The proxy software's name, vendor and version.
 */
public final class ProxyVersion {
    private final String name;
    private final String vendor;
    private final String version;

    /**
     * Unlike Velocity, null parts are accepted.
     */
    public ProxyVersion(String name, String vendor, String version) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }
}
