// Stand-in for Velocity's ProxyInitializeEvent: fired once the plugins are built.
package com.velocitypowered.api.event.proxy;

public class ProxyInitializeEvent {
}
