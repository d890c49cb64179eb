/*
 * Holds one player's list of profiles as synchronized player data, and loads and saves it as JSON
 * under a "Profiles" object keyed by profile UUID. The selected profile is kept both as an object
 * and as a list index: applyProfile sets them, removeProfile shifts the index, and close uses it
 * to swap in a fresh snapshot taken from the player. Creating, selecting, removing and unloading a
 * profile each fire a Bukkit event. For creation and selection, the event carries a callback, so
 * the returned future completes, and the application is validated, only when that callback runs.
 * The constructor defers the login step to a scheduled task.
 */
package fr.talvovel.mmoprofiles.profile;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.utils.PlayerDataType;
import fr.talvovel.mmoprofiles.utils.Rank;
import fr.talvovel.profile.ProfileList;
import fr.talvovel.profile.event.ProfileCreateEvent;
import fr.talvovel.profile.event.ProfileRemoveEvent;
import fr.talvovel.profile.event.ProfileSelectEvent;
import fr.talvovel.profile.event.ProfileUnloadEvent;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.data.SynchronizedDataHolder;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Closeable;
import io.lumine.mythic.lib.util.Jsonable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileListImpl extends SynchronizedDataHolder implements Jsonable, ProfileList<PlayerProfileImpl>, Closeable {

    private final List<PlayerProfileImpl> profiles = new ArrayList<>();

    private boolean shouldBeSaved = false;
    /**
     * -1 means no profile has been selected yet, and getCurrentProfileIndex rejects it in that
     * state.
     */
    private int currentProfileIndex = -1;
    @NotNull
    private PermissionAttachment permissionAttachment;
    @Nullable
    private PlayerProfileImpl currentProfile;

    @SuppressWarnings("DeprecatedIsStillUsed")
    public ProfileListImpl(MMOPlayerData playerData) {
        super(playerData);

        // Scheduling runs loginScript on the server thread in a later task, not while this holder
        // is being constructed.
        Bukkit.getScheduler().runTask(MMOProfiles.plugin, this::loginScript);
    }

    public boolean shouldBeSaved() {
        return shouldBeSaved;
    }

    public void setShouldBeSaved(boolean shouldBeSaved) {
        this.shouldBeSaved = shouldBeSaved;
    }

    /**
     * Removes the current permission attachment from the player and replaces it
     * with a new one carrying over the same permissions.
     */
    @Deprecated
    public void refreshPermissionAttachment() {
        // Remove the old attachment, then re-add a fresh one
        getPlayer().removeAttachment(permissionAttachment);

        // The old attachment is kept so its permissions can be copied onto the new one after it
        // has been removed from the player.
        PermissionAttachment old = permissionAttachment;
        this.permissionAttachment = getPlayer().addAttachment(MMOProfiles.plugin);

        old.getPermissions().forEach((s, bool) -> permissionAttachment.setPermission(s, bool));
    }

    private void loginScript() {
        // Nothing in this class turns invulnerability back off.
        getPlayer().setInvulnerable(true);

        // The player is sent to the selection location only when several profiles are allowed and
        // location is one of the synced data types.
        if (!MMOProfiles.plugin.configManager.uniqueProfile && MMOProfiles.plugin.configManager.syncedDataMap.get(PlayerDataType.LOCATION))
            getPlayer().teleport(MMOProfiles.plugin.configManager.profileSelectionLocation);

    }

    public void loadFromJson(@NotNull JsonObject object) {
        if (object.has("Profiles")) {
            JsonObject profilesObject = object.getAsJsonObject("Profiles");
            // Each key must be a UUID string, otherwise UUID.fromString throws and loading stops
            // at that key.
            for (String key : profilesObject.keySet()) {
                getProfiles().add(new PlayerProfileImpl(
                        UUID.fromString(key),
                        profilesObject.getAsJsonObject(key)
                ));
            }
        } else if (MMOProfiles.plugin.configManager.defaultProfile && getPlayer().hasPlayedBefore()) {
            // With no saved profiles, one profile is built from the player's current state, but
            // only if the default-profile option is on and the player has joined before.
            getProfiles().add(new PlayerProfileImpl(null, getPlayer()));
        }
    }

    @NotNull
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        JsonObject playerProfiles = new JsonObject();
        // Entries are keyed by UUID, so two profiles sharing a UUID would leave only the later one
        // in the output.
        for (PlayerProfileImpl profile : getProfiles())
            playerProfiles.add(profile.getUniqueId().toString(), profile.toJson());

        jsonObject.add("Profiles", playerProfiles);
        return jsonObject;
    }

    @Override
    public List<PlayerProfileImpl> getProfiles() {
        return profiles;
    }

    /**
     * @return Index of the currently selected profile in the profile list.
     *         Fails if no profile has been chosen yet.
     */
    public int getCurrentProfileIndex() {
        Validate.isTrue(currentProfileIndex >= 0, "No profile chosen yet");
        return currentProfileIndex;
    }

    /**
     * @param uuid The profile's UUID
     * @return The player profile with the specified UUID, or null if none
     */
    @Override
    @Nullable
    public PlayerProfileImpl getProfile(UUID uuid) {
        // Linear search that returns the first profile whose UUID matches.
        for (PlayerProfileImpl profile : profiles)
            if (profile.getUniqueId().equals(uuid))
                return profile;
        return null;
    }

    @Override
    public PlayerProfileImpl getCurrent() {
        return currentProfile;
    }

    /**
     * @return The total number of profile slots this player has access to.
     */
    public int getProfileSlots() {
        int defaultSlots = MMOProfiles.plugin.configManager.defaultMaxSlots;
        // The result is the highest slot count among the default and every rank the player holds.
        // For example, with a default of 1 and a held rank of 3, the result is 3.
        for (Rank rank : MMOProfiles.plugin.configManager.ranks)
            if (getPlayer().hasPermission(rank.getPermission()))
                defaultSlots = Math.max(defaultSlots, rank.getMaxSlots());

        return defaultSlots;
    }

    public void applyProfile(@NotNull PlayerProfileImpl profile) {
        // A profile can be applied only once, because currentProfile is never cleared in this
        // class.
        Validate.isTrue(currentProfile == null, "Player has already chosen a profile");

        int profileIndex = profiles.indexOf(profile);
        // A profile that is not yet listed is appended and becomes the last index. For example,
        // with 2 profiles listed, the new profile gets index 2.
        if (profileIndex < 0) profiles.add(profile);
        currentProfileIndex = profileIndex < 0 ? profiles.size() - 1 : profileIndex;

        currentProfile = profile;
        // Every listed profile's placeholder cache is closed before the chosen one is applied,
        // including the chosen profile's own cache.
        profiles.forEach(p -> p.getPlaceholderCache().close());
        profile.applyToPlayer(this);
        Bukkit.getServer().getPluginManager().callEvent(new ProfileSelectEvent(() -> profile.validateApplication(this), MMOProfiles.plugin, this, profile));
    }

    @NotNull
    public CompletableFuture<PlayerProfileImpl> createProfile(@NotNull String name) {
        PlayerProfileImpl profile = new PlayerProfileImpl(MMOProfiles.plugin.configManager.newProfileSpawnPoint, name);

        CompletableFuture<PlayerProfileImpl> future = new CompletableFuture<>();
        // The profile is not added to the list here. It is added when it is later passed to
        // applyProfile.
        Bukkit.getServer().getPluginManager().callEvent(new ProfileCreateEvent(() -> future.complete(profile), MMOProfiles.plugin, this, profile));
        return future;
    }


    public void removeProfile(@NotNull PlayerProfileImpl profile) {
        // A profile listed before the selected one moves the selected index down by one.
        int profileIndex = profiles.indexOf(profile);
        if (profiles.remove(profile)) {
            // Removing the selected profile itself leaves the index unchanged. An unlisted profile
            // makes remove return false, so nothing changes and no event fires.
            if (profileIndex < currentProfileIndex) currentProfileIndex--;
            Bukkit.getServer().getPluginManager().callEvent(new ProfileRemoveEvent(MMOProfiles.plugin, this, profile));
        }

    }

    @Override
    public void close() {
        if (currentProfile != null) {
            // The entry at the selected index is replaced by a snapshot built from the player's
            // live state, while the unload event still receives the previous object.
            PlayerProfileImpl newProfile = new PlayerProfileImpl(currentProfile, getPlayer());

            profiles.set(currentProfileIndex, newProfile);
            Bukkit.getPluginManager().callEvent(new ProfileUnloadEvent(MMOProfiles.plugin, this, currentProfile));
        }
    }

    public static ProfileListImpl get(Player player) {
        // The cast assumes the data manager stores ProfileListImpl instances for every player.
        return (ProfileListImpl) MMOProfiles.plugin.playerDataManager.get(player);
    }
}
