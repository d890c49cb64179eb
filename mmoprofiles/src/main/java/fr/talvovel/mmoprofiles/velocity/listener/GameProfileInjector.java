/*
 * When a player is about to connect to a backend server, the player's game profile is replaced
 * with a copy that carries the player's proxied data as an extra property. onPreConnect looks the
 * data up, modifyGameProfile builds the copy with toProperty, and injectGameProfile writes the
 * copy into the player's "profile" field by reflection.
 */
package fr.talvovel.mmoprofiles.velocity.listener;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.util.GameProfile;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.velocity.MMOProfiles;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class GameProfileInjector {
    private final MMOProfiles plugin;
    public GameProfileInjector(MMOProfiles plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onPreConnect(ServerPreConnectEvent event) {
        Player player = event.getPlayer();
        ProxiedPlayerData playerData = plugin.getPlayerDataMap().fromInitialId(event.getPlayer().getUniqueId());
        // The profile is read from the player before the new one is written back, so the copy is
        // built from the profile currently held.
        injectGameProfile(player, modifyGameProfile(player.getGameProfile(), playerData));
    }

    @NotNull
    private GameProfile modifyGameProfile(@NotNull GameProfile gameProfile, @NotNull ProxiedPlayerData playerData) {
        // The returned profile is the one injected, so only that copy carries the extra property.
        // The property of an earlier connection is dropped first, so the backend reads the current one.
        return new GameProfile(gameProfile.getId(), gameProfile.getName(), gameProfile.getProperties().stream().filter(property -> !property.getName().equals("MMOProfilesData")).collect(Collectors.toList())).addProperty(toProperty(playerData));
    }

    @NotNull
    private GameProfile.Property toProperty(@NotNull ProxiedPlayerData playerData) {
        // The value is the JSON text of the player data, and the third argument is the property's
        // signature.
        return new GameProfile.Property("MMOProfilesData", playerData.toJson().toString(), "ApprovedByRobin");
    }

    private void injectGameProfile(@NotNull Player player, @NotNull GameProfile gameProfile) {
        try {
            // getDeclaredField searches only the runtime class itself and not its superclasses, so
            // the field must be declared on the implementing class.
            Field _profile = player.getClass().getDeclaredField("profile");
            _profile.setAccessible(true);
            _profile.set(player, gameProfile);
            // Accessibility is turned back off once the new profile has been written.
            _profile.setAccessible(false);
        } catch(Exception exception){
            // A missing field or a refused access becomes an unchecked exception, which propagates
            // out of the event handler.
            throw new RuntimeException("Could not fetch game profile", exception);
        }
    }
}
