// Stand-in for Velocity's ServerPostConnectEvent: fired once a player is connected to a backend server.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;

public class ServerPostConnectEvent {
    private final Player player;

    public ServerPostConnectEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
