/*
 * Holds one player's saved profiles, the profile chosen this session and shared data (a per-UUID
 * balance history and the last saved UUID), all read from and written to JSON through loadFromJson
 * and toJson. On creation it schedules a login step that makes the player invulnerable and may
 * teleport them to the selection point. applyProfile then picks a profile, either applying it
 * locally or asking the proxy over a request. setStartedPlaying restores the saved
 * invulnerability. prepareSaving snapshots the live player back into the profile list and fires an
 * autosave or unload event.
 */
package fr.talvovel.mmoprofiles.bukkit.profile;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.data.PlayerDataType;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.mmoprofiles.bukkit.utils.Rank;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.event.ProfileAutosavedEvent;
import fr.talvovel.profiles.event.ProfileCreateEvent;
import fr.talvovel.profiles.event.ProfileRemoveEvent;
import fr.talvovel.profiles.event.ProfileSelectEvent;
import fr.talvovel.profiles.event.ProfileUnloadEvent;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.data.SynchronizedDataHolder;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Autosaveable;
import io.lumine.mythic.lib.util.Jsonable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Balance amounts are moved by Vault transactions of the difference between a target and a stored
 * or live balance, not by setting balances directly.
 */
public class ProfileListImpl extends SynchronizedDataHolder implements Jsonable, ProfileList<PlayerProfileImpl>, Autosaveable {
    /**
     * Order matters: currentProfileIndex points into this list, and prepareSaving replaces the
     * entry at that index.
     */
    private final List<PlayerProfileImpl> profiles = new ArrayList<>();

    @Nullable private UUID lastUniqueId;
    /**
     * Keyed by profile UUIDs and also by the player's own UUID, which prepareSaving uses for the
     * balance outside any profile.
     */
    private Map<UUID, Double> balanceHistory = new HashMap<>();
    private boolean startedPlaying, saveLastLocation;
    @Nullable private PlayerProfileImpl currentProfile;
    /**
     * Set only in applyProfile, alongside currentProfile.
     */
    @Nullable private Integer currentProfileIndex;
    /**
     * Null until loginScript runs with the player online, and again after reapplyInvulnerability
     * has restored it once.
     */
    @Nullable private Boolean invulnerableOnJoin;

    public ProfileListImpl(MMOPlayerData playerData) {
        super(MMOProfiles.plugin, playerData);

        // runTask defers the login step to a later server tick on the main thread, so loginScript
        // checks again that the player is online.
        Bukkit.getScheduler().runTask(MMOProfiles.plugin, this::loginScript);
    }

    public boolean hasStartedPlaying() {
        return startedPlaying;
    }

    public void setStartedPlaying() {
        // Throws on a second call, so invulnerability is restored at most once through this path.
        Validate.isTrue(!startedPlaying, "Player already marked as starting playing");

        startedPlaying = true;
        reapplyInvulnerability();
    }

    public void setSaveLastLocation(boolean saveLastLocation) {
        this.saveLastLocation = saveLastLocation;
    }

    public boolean savesLastLocation() {
        return saveLastLocation;
    }

    /**
     * True once a profile id is set on the MMOPlayerData but the player has not been marked as
     * playing.
     */
    public boolean hasProfilePending() {
        return getMMOPlayerData().hasProfile() && !hasStartedPlaying();
    }

    /**
     * Makes the player invulnerable while choosing a profile and
     * teleports them to the profile selection location.
     */
    private void loginScript() {

        // Player not online anymore
        if (!getMMOPlayerData().isOnline())
            return;

        // Make player invulnerable until a profile is chosen
        invulnerableOnJoin = getPlayer().isInvulnerable();
        getPlayer().setInvulnerable(true);

        // Teleport to profile selection world
        if (!MMOProfiles.plugin.configManager.uniqueProfile && MMOProfiles.plugin.configManager.syncedDataMap.contains(PlayerDataType.LOCATION))
            getPlayer().teleport(MMOProfiles.plugin.configManager.profileSelectionLocation);
    }

    /**
     * Profile keys must parse as UUIDs, or UUID.fromString throws. Values are added to the
     * existing lists without clearing them.
     */
    public void loadFromJson(@NotNull JsonObject jsonObject) {
        if (jsonObject.has("Profiles")) {
            JsonObject profileObject = jsonObject.getAsJsonObject("Profiles");
            for (String uuid : profileObject.keySet())
                getProfiles().add(new PlayerProfileImpl(UUID.fromString(uuid), profileObject.getAsJsonObject(uuid)));

        } else {
            // Without saved profiles, a player who has joined before gets one profile built from
            // their Player object when defaultProfile is enabled.
            if (MMOProfiles.plugin.configManager.defaultProfile && getPlayer().hasPlayedBefore()) {
                getProfiles().add(new PlayerProfileImpl(null, getPlayer()));
            }
        }

        if (jsonObject.has("Shared")) {
            JsonObject shared = jsonObject.getAsJsonObject("Shared");

            if (shared.has("LastUniqueId"))
                lastUniqueId = UUID.fromString(shared.get("LastUniqueId").getAsString());

            if (shared.has("BalanceHistory")) {
                JsonObject balanceHistory = shared.getAsJsonObject("BalanceHistory");

                for (String key : balanceHistory.keySet())
                    this.balanceHistory.put(UUID.fromString(key), balanceHistory.get(key).getAsDouble());
            }
        }
    }

    @Override
    @NotNull
    public JsonObject toJson() {
        // "Profiles" and "Shared" are always written, even when empty, while their optional
        // entries mirror the has() checks in loadFromJson.
        JsonObject jsonObject = new JsonObject();

        // Profiles
        JsonObject profileObject = new JsonObject();
        for (PlayerProfileImpl playerProfile : getProfiles())
            profileObject.add(playerProfile.getUniqueId().toString(), playerProfile.toJson());
        jsonObject.add("Profiles", profileObject);

        // Shared stuff
        JsonObject shared = new JsonObject();

        if (lastUniqueId != null)
            shared.addProperty("LastUniqueId", lastUniqueId.toString());

        if (!balanceHistory.isEmpty()) {
            JsonObject balanceHistory = new JsonObject();
            this.balanceHistory.forEach((uuid, bal) -> balanceHistory.addProperty(uuid.toString(), bal));
            shared.add("BalanceHistory", balanceHistory);
        }

        jsonObject.add("Shared", shared);
        return jsonObject;
    }

    /**
     * Moves the difference between the requested balance and the last stored one for the current
     * profile. With no history, the live balance is the baseline. Example: stored 100,
     * profileBalance 150, so a +50 transaction.
     */
    public void applyBalance(double profileBalance) {

        // No profile chosen
        if(currentProfile == null)
            return;

        double lastBalance = balanceHistory.getOrDefault(currentProfile.getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));
        MMOProfiles.plugin.vaultSupport.applyVaultTransaction(getPlayer(), profileBalance - lastBalance);
    }

    /**
     * Restores the balance kept under lastUniqueId by moving the difference from the player-UUID
     * entry, or from the live balance if that entry is absent. Throws if lastUniqueId has no
     * history entry.
     */
    public void applySharedBalance() {

        // No shared synced data
        if(lastUniqueId == null)
            return;

        Double lastProfileBalance = balanceHistory.get(lastUniqueId);
        Validate.notNull(lastProfileBalance, "Could not find balance of last profile");

        double lastBalance = balanceHistory.getOrDefault(getPlayer().getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));
        MMOProfiles.plugin.vaultSupport.applyVaultTransaction(getPlayer(), lastProfileBalance - lastBalance);
    }

    @Override
    public List<PlayerProfileImpl> getProfiles() {
        return profiles;
    }

    public int getCurrentProfileIndex() {
        // currentProfileIndex is only ever set together with currentProfile, so passing this check means
        // the unboxing below has a value.
        Validate.notNull(currentProfile, "No profile chosen yet");
        return currentProfileIndex;
    }

    @Override
    @Nullable
    public PlayerProfileImpl getProfile(UUID profileId) {
        for (PlayerProfileImpl prof : profiles)
            if (prof.getUniqueId().equals(profileId))
                return prof;
        return null;
    }

    @Override
    public PlayerProfileImpl getCurrent() {
        return currentProfile;
    }

    /**
     * Takes the highest slot count among the default and every rank the player has permission for.
     * Example: default 1 with ranks of 3 and 5, and only the first permitted, gives 3.
     */
    public int getProfileSlots() {
        int amount = MMOProfiles.plugin.configManager.defaultMaxSlots;
        for (Rank rank : MMOProfiles.plugin.configManager.ranks)
            if (getPlayer().hasPermission(rank.getPermission()))
                amount = Math.max(amount, rank.getMaxSlots());
        return amount;
    }

    public void applyProfile(@NotNull PlayerProfileImpl profile) {
        applyProfile(profile, false);
    }

    public void applyProfile(@NotNull PlayerProfileImpl profile, boolean proxy) {
        // A profile can be chosen only once per session, because currentProfile is never reset
        // here.
        Validate.isTrue(currentProfile == null, "Player has already chosen a profile");

        int index = profiles.indexOf(profile);
        if (index < 0)
            profiles.add(profile);

        // A profile not yet listed is appended, so its index is the last one. Example: two
        // profiles plus a new one gives index 2.
        currentProfileIndex = index < 0 ? profiles.size() - 1 : index;
        currentProfile = profile;

        // Close cache
        profiles.forEach(prof -> prof.getPlaceholderCache().close());

        // Apply locally unless the proxy handles the profile selection
        if (proxy || !MMOProfiles.plugin.configManager.proxyBasedProfiles) {

            // Apply profile data NOW!
            profile.applyToPlayer(this);

            // Proxy profile selection event
            if (proxy)
                profile.validateApplication(this);

                // Send profile select event
            else Bukkit.getServer().getPluginManager().callEvent(new ProfileSelectEvent(() -> profile.validateApplication(this), MMOProfiles.plugin, this, profile));

            return;
        }


        // Send proxy a request so it can accommodate profile destination servers
        ProfileUtils.sendRequest(getPlayer(), new PlayerChoseProfileRequest(getMMOPlayerData().getOfficialId(), profile.getUniqueId(), MMOProfiles.plugin.configManager.targetServers, MMOProfiles.plugin.configManager.backToInitialServerDelay, MMOProfiles.plugin.configManager.arePermissionsSynchronized() ? MMOProfiles.plugin.configManager.getSharedPermissions(this) : null));
    }

    @NotNull
    public CompletableFuture<PlayerProfileImpl> createProfile(@NotNull String name) {
        PlayerProfileImpl profile = new PlayerProfileImpl(MMOProfiles.plugin.configManager.newProfileSpawnPoint, name);

        // Call event synchronously
        CompletableFuture<PlayerProfileImpl> future = new CompletableFuture<>();
        Bukkit.getServer().getPluginManager().callEvent(new ProfileCreateEvent(() -> future.complete(profile), MMOProfiles.plugin, this, profile));
        return future;
    }

    public void removeProfile(@NotNull PlayerProfileImpl playerProfile) {

        // Remove profile
        if (profiles.remove(playerProfile))
            Bukkit.getServer().getPluginManager().callEvent(new ProfileRemoveEvent(MMOProfiles.plugin, this, playerProfile));
    }

    private void reapplyInvulnerability() {
        // Does nothing when offline or when the saved flag was already consumed or never captured.
        if (!getMMOPlayerData().isOnline() || invulnerableOnJoin == null)
            return;

        // Reapply invulnerability
        getPlayer().setInvulnerable(invulnerableOnJoin);
        // Cleared so later calls cannot overwrite the player's state again.
        invulnerableOnJoin = null;
    }

    /**
     * Saves the live balance under the player's UUID and records that UUID as lastUniqueId. On a
     * final save without a started game, it also gives back the player's original invulnerability.
     */
    public void prepareSaving(boolean autosave) {

        // Save balance
        if (MMOProfiles.plugin.hasEconomy())
            balanceHistory.put(getPlayer().getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));

        // Restore initial invulnerability if no profile was chosen
        lastUniqueId = getPlayer().getUniqueId();
        if (!autosave && !hasStartedPlaying())
            reapplyInvulnerability();

        // Save current profile to profiles list
        if (currentProfile != null && hasStartedPlaying()) {
            // The profile is rebuilt from the current player and replaces the old entry in place,
            // keeping list order and the index valid.
            PlayerProfileImpl curr = new PlayerProfileImpl(currentProfile, getPlayer());
            profiles.set(Objects.requireNonNull(currentProfileIndex, "Current profile index not set"), curr);

            // Event is called synchronously
            Bukkit.getPluginManager().callEvent(autosave
                    ? new ProfileAutosavedEvent(MMOProfiles.plugin, this, currentProfile)
                    : new ProfileUnloadEvent(() -> getMMOPlayerData().setProfileId(null), MMOProfiles.plugin, this, currentProfile));
        }
    }

    public static ProfileListImpl get(Player player) {
        return MMOProfiles.plugin.playerDataManager.get(player);
    }
}
