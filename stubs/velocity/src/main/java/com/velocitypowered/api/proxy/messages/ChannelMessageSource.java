// Stand-in for Velocity's ChannelMessageSource: where a plugin message comes from.
package com.velocitypowered.api.proxy.messages;

public interface ChannelMessageSource {
}
