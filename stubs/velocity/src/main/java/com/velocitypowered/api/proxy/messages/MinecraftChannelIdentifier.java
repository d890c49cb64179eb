// Stand-in for Velocity's MinecraftChannelIdentifier: a `namespace:name` plugin channel.
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier {
    private final String id;

    private MinecraftChannelIdentifier(String id) {
        this.id = id;
    }

    /**
     * Takes any string; Velocity throws on an invalid namespace:name.
     */
    public static MinecraftChannelIdentifier from(String identifier) {
        return new MinecraftChannelIdentifier(identifier);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MinecraftChannelIdentifier && ((MinecraftChannelIdentifier) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
