// Stand-in for Velocity's ServerPreConnectEvent: fired before a player connects to a backend server.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

public class ServerPreConnectEvent {
    private final Player player;

    public ServerPreConnectEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
