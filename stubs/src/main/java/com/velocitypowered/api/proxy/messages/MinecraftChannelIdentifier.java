// Stand-in for Velocity's com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier.
package com.velocitypowered.api.proxy.messages;

/**
 * A "namespace:name" channel, equal to any other with the same id.
 */
public final class MinecraftChannelIdentifier implements ChannelIdentifier {
    private final String namespace;
    private final String name;

    private MinecraftChannelIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public static MinecraftChannelIdentifier create(String namespace, String name) {
        // Only emptiness is checked; Velocity also rejects names failing its identifier pattern.
        if (namespace.isEmpty() || name.isEmpty()) {
            throw new IllegalArgumentException("Namespace and name must not be empty");
        }
        return new MinecraftChannelIdentifier(namespace, name);
    }

    /**
     * Parses "namespace:name"; an id without a colon is in the "minecraft" namespace.
     */
    public static MinecraftChannelIdentifier from(String identifier) {
        int colon = identifier.indexOf(':');
        // Velocity throws on an id without a colon instead.
        return colon < 0 ? create("minecraft", identifier)
                : create(identifier.substring(0, colon), identifier.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return namespace + ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftChannelIdentifier other && getId().equals(other.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return getId();
    }
}
