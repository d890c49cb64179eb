package fr.talvovel.mmoprofiles.velocity.listener;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.velocity.MMOProfiles;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

/**
 *  Manages the logic of players on proxy.
 * */
public class PlayerListener {

    private final MMOProfiles plugin;
    public PlayerListener(MMOProfiles plugin){
        this.plugin = plugin;
    }

     /**
     * This event is called just after a player's login, when it creates a player entry on map.
     *
     * @param event the {@link  LoginEvent} of the player's login
     * */
    @Subscribe(order = PostOrder.LAST)
    public void onLogin(LoginEvent event){
        // Runs last so a denial by any other listener is seen first; denied logins get no entry.
        if(!event.getResult().isAllowed()) return;
        plugin.getPlayerDataMap().initialize(event.getPlayer().getUniqueId());
    }

     /**
     * This event is called just after a player's disconnect, when it deletes a player entry on map.
     *
     * @param event the {@link  DisconnectEvent} of the player's disconnection
     * */
    @Subscribe(order = PostOrder.LAST)
    public void onDisconnect(DisconnectEvent event){
        // Runs last so other disconnect listeners can still read the entry before it is removed.
        plugin.getPlayerDataMap().unload(event.getPlayer().getUniqueId());
    }

    /**
     * This event is called just after a player connects to a server. A player on a temporary server
     * is sent back to the original server after the request's delay.
     * @param event the {@link  ServerPostConnectEvent} of the connection
     * */
    @Subscribe
    public void handleSwitchServer(ServerPostConnectEvent event) {
        ProxiedPlayerData playerData = plugin.getPlayerDataMap().fromInitialId(event.getPlayer().getUniqueId());

        if(!playerData.isOnTemporaryServer()) return;

        // A player on a temporary server must hold a PlayerChoseProfileRequest; any other request
        // type throws ClassCastException here.
        PlayerChoseProfileRequest request = (PlayerChoseProfileRequest) playerData.getCurrentRequest().getRequest();
        // Read before scheduling, since the task clears the request before reconnecting.
        String lastServer = playerData.getCurrentRequest().getOriginalServer();
        // The delay is in ticks of 50 ms each, so 40 ticks wait 2000 ms; 50L keeps the product a
        // long.
        plugin.getProxy().getScheduler()
                .buildTask(plugin, () -> { Optional<RegisteredServer> serverOpt = plugin.getProxy().getServer(lastServer);
                    // If the server is no longer registered this throws inside the task, before
                    // the request is cleared or the player moved.
                    Validate.isTrue(serverOpt.isPresent(), "Could not find last server of " + event.getPlayer().getUsername());
                    playerData.setCurrentRequest(null);
                    event.getPlayer().createConnectionRequest(serverOpt.get()).fireAndForget();
                })
                .delay(50L *request.getTemporaryServerDelay(), TimeUnit.MILLISECONDS)
                .schedule();
    }
}
