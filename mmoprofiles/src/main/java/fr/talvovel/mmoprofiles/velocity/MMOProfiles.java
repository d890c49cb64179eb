/*
 * Velocity entry point that ties per-player state to plugin messages from backend servers. On
 * proxy start it registers the two listeners, both given this instance, and the mmoprofiles:main
 * channel. Each message on that channel is parsed into a ProxyRequest, the matching
 * ProxiedPlayerData is fetched from the shared PlayerDataMap, and it is updated. A chose request
 * stores the profile id and the request with its source server, then sends the player to a target;
 * an unselect request clears both.
 */
package fr.talvovel.mmoprofiles.velocity;

import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.CurrentRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerUnselectProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;
import fr.talvovel.mmoprofiles.velocity.listener.GameProfileInjector;
import fr.talvovel.mmoprofiles.velocity.listener.PlayerListener;
import fr.talvovel.mmoprofiles.velocity.player.PlayerDataMap;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * The Velocity half of proxy-based profiles: keeps each player's chosen profile and carries out the
 * requests backend servers send on channel mmoprofiles:main.
 */
public class MMOProfiles {
    private static final MinecraftChannelIdentifier CHANNEL = MinecraftChannelIdentifier.from("mmoprofiles:main");

    private final ProxyServer proxy;
    private final Logger logger;
    /**
     * One map for the whole proxy; the listeners reach it through getPlayerDataMap.
     */
    private final PlayerDataMap playerDataMap = new PlayerDataMap();

    @Inject
    public MMOProfiles(ProxyServer proxy, Logger logger) {
        this.proxy = proxy;
        this.logger = logger;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        proxy.getEventManager().register(this, new PlayerListener(this));
        proxy.getEventManager().register(this, new GameProfileInjector(this));
        proxy.getChannelRegistrar().register(CHANNEL);
    }

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages on other channels are left as they are for the proxy and other plugins.
        if (!CHANNEL.equals(event.getIdentifier())) return;

        // Never forwarded, and only backend servers may send requests
        event.setResult(PluginMessageEvent.ForwardResult.handled());
        if (!(event.getSource() instanceof ServerConnection)) return;

        final ServerConnection connection = (ServerConnection) event.getSource();
        // The payload is decoded as UTF-8 JSON; malformed JSON or an unknown Kind throws here,
        // before any player data is touched.
        final ProxyRequest request = ProxyRequest.fromJson(JsonParser.parseString(new String(event.getData(), StandardCharsets.UTF_8)).getAsJsonObject());
        // Looked up by the id inside the request, not by the sending connection's player; an id
        // with no entry makes this throw.
        final ProxiedPlayerData playerData = playerDataMap.fromInitialId(request.getPlayerId());

        if (request instanceof PlayerChoseProfileRequest) {
            final PlayerChoseProfileRequest choseRequest = (PlayerChoseProfileRequest) request;
            // The data is updated before the connection attempt and stays set even when no target
            // server is found below.
            playerData.setFakeId(choseRequest.getProfileId());
            // The sender's server name is kept, and ProxiedPlayerData.toJson writes it as
            // OriginalServer.
            playerData.setCurrentRequest(new CurrentRequest(request, connection.getServerInfo().getName()));

            // First target server the proxy knows
            final Optional<RegisteredServer> target = choseRequest.getTargetServers().stream().map(proxy::getServer).flatMap(Optional::stream).findFirst();
            // Example: targets ["lobby", "rpg"] with only "rpg" registered connect the player to
            // rpg; fireAndForget does not wait for the result.
            if (target.isPresent()) connection.getPlayer().createConnectionRequest(target.get()).fireAndForget();
            else logger.warn("None of the target servers " + choseRequest.getTargetServers() + " is known to the proxy");
        } else if (request instanceof PlayerUnselectProfileRequest) {
            // Both are cleared, so hasChosenProfile and isOnTemporaryServer both become false.
            playerData.setFakeId(null);
            playerData.setCurrentRequest(null);
        }
    }

    public ProxyServer getProxy() {
        return proxy;
    }

    public PlayerDataMap getPlayerDataMap() {
        return playerDataMap;
    }
}
