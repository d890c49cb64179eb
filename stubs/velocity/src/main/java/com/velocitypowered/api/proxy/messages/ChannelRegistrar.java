// Stand-in for Velocity's ChannelRegistrar: the proxy only raises PluginMessageEvents on registered channels.
package com.velocitypowered.api.proxy.messages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChannelRegistrar {
    private final Set<MinecraftChannelIdentifier> channels = new HashSet<>();

    public void register(MinecraftChannelIdentifier... identifiers) {
        channels.addAll(Arrays.asList(identifiers));
    }

    public boolean isRegistered(MinecraftChannelIdentifier identifier) {
        return channels.contains(identifier);
    }
}
