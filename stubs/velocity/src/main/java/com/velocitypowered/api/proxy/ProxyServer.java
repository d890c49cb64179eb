// Stand-in for Velocity's ProxyServer: what a plugin reaches of the proxy.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Optional;

public interface ProxyServer {
    Optional<RegisteredServer> getServer(String name);

    Scheduler getScheduler();

    EventManager getEventManager();

    ChannelRegistrar getChannelRegistrar();
}
