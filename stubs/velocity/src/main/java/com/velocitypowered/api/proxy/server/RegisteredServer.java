// Stand-in for Velocity's RegisteredServer: a backend server the proxy knows.
package com.velocitypowered.api.proxy.server;

public class RegisteredServer {
    private final ServerInfo serverInfo;

    public RegisteredServer(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}
