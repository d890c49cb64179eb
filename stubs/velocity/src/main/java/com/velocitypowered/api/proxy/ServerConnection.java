// Stand-in for Velocity's ServerConnection: a player's link to a backend server, the source of its messages.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

public class ServerConnection implements ChannelMessageSource {
    private final RegisteredServer server;
    private final Player player;

    public ServerConnection(RegisteredServer server, Player player) {
        this.server = server;
        this.player = player;
    }

    public RegisteredServer getServer() {
        return server;
    }

    public ServerInfo getServerInfo() {
        return server.getServerInfo();
    }

    public Player getPlayer() {
        return player;
    }
}
