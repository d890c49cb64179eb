// Stand-in for Velocity's ConnectionRequestBuilder: moves a player to a backend server.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.RegisteredServer;

public class ConnectionRequestBuilder {
    private final Player player;
    private final RegisteredServer server;

    ConnectionRequestBuilder(Player player, RegisteredServer server) {
        this.player = player;
        this.server = server;
    }

    public void fireAndForget() {
        player.connect(server);
    }
}
