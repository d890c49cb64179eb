// Stand-in for a Velocity proxy: loads a plugin, logs players in, connects them to named backends, relays backend messages.
package standin.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.GameProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInProxy implements ProxyServer {
    private final Map<String, RegisteredServer> servers = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final EventManager eventManager = new EventManager();
    private final Scheduler scheduler = new Scheduler();
    private final ChannelRegistrar channelRegistrar = new ChannelRegistrar();

    public StandInProxy(String... serverNames) {
        for (String name : serverNames)
            servers.put(name, new RegisteredServer(new ServerInfo(name)));
    }

    // Builds the plugin named by velocity-plugin.json's `main` through Guice, as Velocity does, registers it as a listener and initializes it.
    public Object loadPlugin(ClassLoader loader) throws ReflectiveOperationException, java.io.IOException {
        JsonObject description;
        try (InputStream in = loader.getResourceAsStream("velocity-plugin.json")) {
            if (in == null) throw new IllegalArgumentException("No velocity-plugin.json");
            description = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Logger logger = LoggerFactory.getLogger(description.get("id").getAsString());
        // Only ProxyServer and Logger are bound, while Velocity also binds, for instance, the
        // @DataDirectory Path, so a plugin that injects more fails here.
        Object plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(logger);
        }).getInstance(Class.forName(description.get("main").getAsString(), true, loader));
        eventManager.register(plugin, plugin);
        eventManager.fire(new ProxyInitializeEvent());
        return plugin;
    }

    // Offline-mode login, then a connection to the first backend server.
    public Player login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(this, new GameProfile(id, name, List.of()));
        // Only LoginEvent fires before the first connection; Velocity also fires events such as
        // PostLoginEvent and PlayerChooseInitialServerEvent.
        if (!eventManager.fire(new LoginEvent(player)).join().getResult().isAllowed())
            return null;
        players.put(name, player);
        player.createConnectionRequest(servers.values().iterator().next()).fireAndForget();
        return player;
    }

    public void disconnect(String name) {
        eventManager.fire(new DisconnectEvent(getPlayer(name)));
        players.remove(name);
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    // A plugin message sent by the player's current backend server; null when the channel is not registered.
    public PluginMessageEvent messageFromBackend(String name, String channel, byte[] data) {
        MinecraftChannelIdentifier identifier = MinecraftChannelIdentifier.from(channel);
        if (!channelRegistrar.isRegistered(identifier)) return null;
        ServerConnection source = getPlayer(name).getCurrentServer().orElseThrow(() -> new IllegalStateException(name + " is on no server"));
        // Nothing is sent on afterwards; the caller only reads the result, whereas Velocity passes
        // a forwarded message on to the client.
        return eventManager.fire(new PluginMessageEvent(source, identifier, data)).join();
    }

    @Override
    public Optional<RegisteredServer> getServer(String name) {
        return Optional.ofNullable(servers.get(name));
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return channelRegistrar;
    }
}
