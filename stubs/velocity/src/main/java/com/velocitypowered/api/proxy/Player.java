// Stand-in for Velocity's Player: a connected player, its game profile and current backend server.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.util.GameProfile;

import java.util.Optional;
import java.util.UUID;

public class Player {
    private final ProxyServer proxy;
    // Named `profile` as in the proxy itself: plugins replace it by reflection.
    private GameProfile profile;
    private ServerConnection currentServer;

    public Player(ProxyServer proxy, GameProfile profile) {
        this.proxy = proxy;
        this.profile = profile;
    }

    public UUID getUniqueId() {
        return profile.getId();
    }

    public String getUsername() {
        return profile.getName();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(currentServer);
    }

    public ConnectionRequestBuilder createConnectionRequest(RegisteredServer server) {
        return new ConnectionRequestBuilder(this, server);
    }

    void connect(RegisteredServer server) {
        // Unlike Velocity's, the pre-connect event here has no result, so no listener can deny or
        // redirect the connection.
        proxy.getEventManager().fire(new ServerPreConnectEvent(this));
        currentServer = new ServerConnection(server, this);
        proxy.getEventManager().fire(new ServerPostConnectEvent(this));
    }
}
