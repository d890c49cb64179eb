package fr.talvovel.mmoprofiles.bukkit.profile;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.data.PlayerDataType;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.mmoprofiles.bukkit.utils.Rank;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.event.ProfileCreateEvent;
import fr.talvovel.profiles.event.ProfileRemoveEvent;
import fr.talvovel.profiles.event.ProfileSelectEvent;
import fr.talvovel.profiles.event.ProfileUnloadEvent;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.data.SynchronizedDataHolder;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Closeable;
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
 * Stores information about the profiles of a given player.
 *
 */
public class ProfileListImpl extends SynchronizedDataHolder implements Jsonable, ProfileList<PlayerProfileImpl>, Closeable {
    /**
     * Order matters: currentProfileIndex points into this list, and close() replaces the entry at
     * that index.
     */
    private final List<PlayerProfileImpl> profiles = new ArrayList<>();

    /**
     * This unique ID is set when the player leaves the server. This is needed
     * to synchronize data between the different profiles of a single player
     */
    @Nullable
    private UUID lastUniqueId;

    /**
     * Balance of the player, indexed by the unique ID the player had when
     * leaving the server
     */
    private Map<UUID, Double> balanceHistory = new HashMap<>();

    /**
     * Important distinction between this variable and playerData#hasProfile().
     * If `startedPlaying` if TRUE, the selected profile has been validated already.
     * This is taken care of with the ProfileSelect event FROM MMOPROFILES ONLY!
     */
    private boolean startedPlaying;

    /**
     * Null if no profile chose yet
     */
    @Nullable
    private PlayerProfileImpl currentProfile;

    /**
     * Keeps the index of the current profile in the profile list
     */
    @Nullable
    private Integer currentProfileIndex;

    /**
     * Stores inital invulnerability status of the player, and removes it to
     * prevent other plugins to affect this player. After choosing a profile,
     * the player invulnerability is set back to its inital status
     */
    @Nullable
    private Boolean invulnerableOnJoin;

    public ProfileListImpl(MMOPlayerData playerData) {
        // The task runs on a later tick, so loginScript() sees the state loaded by loadFromJson().
        super(true, playerData);
        // loginScript() will be run after loading from json
        Bukkit.getScheduler().runTask(MMOProfiles.plugin, this::loginScript);
    }

    /**
     * Check if the player has started playing. If false, this means the
     * player has only selected a profile (validated application of main
     * data) but he hasn't actually started playing: none of the extensions
     * has been loaded so isLoaded() returns FALSE.
     *
     * @return If the player has started playing, i.e the player has chosen
     *         a profile (if profiles are used), not necessarily application
     *         of sub data
     */
    public boolean hasStartedPlaying() {
        return startedPlaying;
    }

    public void setStartedPlaying() {
        // Throws IllegalArgumentException on a second call, so the join invulnerability is
        // restored only once.
        Validate.isTrue(!startedPlaying, "Player already marked as starting playing");
        startedPlaying = true;

        // Reapply initial invulenrability
        reapplyInvulnerability();
    }

    /**
     * If profiles are used this means that the player has chosen a profile
     * but the application of his profile got delayed to prevent bugs. In
     * this case, the player will still being able to send commands etc
     * before his profile finishes to load.
     *
     * @return If the player has a profile pending (profile selected
     *         but application of main data got delayed)
     */
    public boolean hasProfilePending() {
        // Pending means a profile ID is set but setStartedPlaying() has not run yet.
        return getMMOPlayerData().hasProfile() && !hasStartedPlaying();
    }

    private void loginScript() {

        // changes performed after processing the data from json
        if (!getMMOPlayerData().isOnline())
            return;

        // Make player invulnerable to prevent profiles from being
        // applied at an inappropriate moment (e.g when profiles are used
        // and location is the only synced data)
        invulnerableOnJoin = getPlayer().isInvulnerable();
        getPlayer().setInvulnerable(true);

        // Only when profiles are not unique and location is synced per profile; the player then
        // waits at the selection location.
        if (!MMOProfiles.plugin.configManager.uniqueProfile && MMOProfiles.plugin.configManager.syncedDataMap.contains(PlayerDataType.LOCATION))
            getPlayer().teleport(MMOProfiles.plugin.configManager.profileSelectionLocation);
    }

    @Override
    public void loadFromJson(@NotNull JsonObject jsonObject) {

        // Load all the profiles
        if (jsonObject.has("Profiles")) {
            final JsonObject profileObject = jsonObject.getAsJsonObject("Profiles");
            // Keys must be UUID strings, or UUID.fromString throws IllegalArgumentException. List
            // order follows the JSON key order.
            for (String uuid : profileObject.keySet())
                getProfiles().add(new PlayerProfileImpl(UUID.fromString(uuid), profileObject.getAsJsonObject(uuid)));
        }

        // Create default profile
        else if (MMOProfiles.plugin.configManager.defaultProfile && getPlayer().hasPlayedBefore())
            getProfiles().add(new PlayerProfileImpl(null, getPlayer()));

        // Load shared UUID and balance history
        if (jsonObject.has("Shared")) {
            final JsonObject shared = jsonObject.getAsJsonObject("Shared");
            // Both shared entries are optional; a missing one leaves the current value as it is.
            if (shared.has("LastUniqueId"))
                lastUniqueId = UUID.fromString(shared.get("LastUniqueId").getAsString());
            if (shared.has("BalanceHistory")) {
                final JsonObject balanceHistory = shared.getAsJsonObject("BalanceHistory");
                for (String key : balanceHistory.keySet())
                    this.balanceHistory.put(UUID.fromString(key), balanceHistory.get(key).getAsDouble());
            }
        }
    }

    @Override
    @NotNull
    public JsonObject toJson() {
        final JsonObject jsonObject = new JsonObject();

        // Save profile list
        final JsonObject profileObject = new JsonObject();
        for (PlayerProfileImpl playerProfile : getProfiles())
            profileObject.add(playerProfile.getUniqueId().toString(), playerProfile.toJson());
        // "Profiles" is always written, even when empty. After a save, the default-profile branch
        // of loadFromJson() never runs again.
        jsonObject.add("Profiles", profileObject);

        // Save shared UUID and balance history
        final JsonObject shared = new JsonObject();

        /*
         * Technically, it is not required to save the UUID and not every
         * profile sync-ed with the same UUID since one can just check
         * which UUID has the most recent 'Last Played' stat
         */
        if (lastUniqueId != null)
            shared.addProperty("LastUniqueId", lastUniqueId.toString());

        /*
         * Same for this, it just makes sure that balance stays consistent and that players
         * don't exploit the mechanic to copy/paste money goals
         */
        if (!balanceHistory.isEmpty()) {
            final JsonObject balanceHistory = new JsonObject();
            this.balanceHistory.forEach((uuid, bal) -> balanceHistory.addProperty(uuid.toString(), bal));
            shared.add("BalanceHistory", balanceHistory);
        }
        // "Shared" is always written, possibly empty.
        jsonObject.add("Shared", shared);

        return jsonObject;
    }

    /**
     * When VAULT is used and when profiles are used (except if proxy-based),
     * it is quite annoying to have your money be shared over every profile.
     * Players have to move it to physical gold blocks in their chest to
     * prevent it from being lost but that is lame.
     * <p>In this method, we make sure that the amount of money the player
     * has in this profiler matches the balance it had in a previous profile
     *
     * @param profileBalance Profile balance to sync
     */
    public void applyBalance(double profileBalance) {
        // No-op until a profile has been chosen.
        if (currentProfile == null) return;

        /*
         * Retrieve the amount it USED to have
         */
        final double lastBalance = balanceHistory.getOrDefault(currentProfile.getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));
        // The transaction amount is a difference, not an absolute balance.
        MMOProfiles.plugin.vaultSupport.applyVaultTransaction(getPlayer(), profileBalance - lastBalance);
    }

    /**
     * When playing with vault in an unique-profile way, when an unique
     * ID changes (e.g profile reroll) the balance history will be partially
     * lost but the player should still keep his money.
     */
    public void applySharedBalance() {
        // lastUniqueId is only set in close(), so this is a no-op before the first unload.
        if (lastUniqueId == null) return;

        final Double lastProfileBalance = balanceHistory.get(lastUniqueId);
        // Throws if close() stored no balance for lastUniqueId, which happens when no economy was
        // present.
        Validate.notNull(lastProfileBalance, "Could not find balance of last profile");
        final double lastBalance = balanceHistory.getOrDefault(getPlayer().getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));
        // Example: last profile balance 500 and current 200 give a transaction of +300.
        MMOProfiles.plugin.vaultSupport.applyVaultTransaction(getPlayer(), lastProfileBalance - lastBalance);
    }

    /**
     * This returns a list of all created profiles, and not all the
     * profiles available to the player!
     *
     * @return List of all loaded profiles
     */
    @Override
    public List<PlayerProfileImpl> getProfiles() {
        // Returns the live list; loadFromJson() and applyProfile() add to it directly.
        return profiles;
    }

    /**
     * This doesn't returns the index of an existing profile. It simply
     * returns the index assigned to the current profile. The difference
     * is important. One should use {@link #getProfiles()} to get
     * the index of an existing profile.
     *
     * @return Index of the current profile
     * @throws NullPointerException If no profile chosen yet
     */
    public int getCurrentProfileIndex() {
        // Throws while no profile is chosen; the index is assigned in applyProfile().
        Validate.notNull(currentProfile, "No profile chosen yet");
        return currentProfileIndex;
    }

    /**
     * Get a player profile from its unique ID
     *
     * @param profileId Profile unique ID, different from player unique ID
     * @return Player profile, if it exists
     */
    @Override
    @Nullable
    public PlayerProfileImpl getProfile(UUID profileId) {
        // Linear scan by profile ID. Returns null when nothing matches, including for a null ID.
        for (PlayerProfileImpl prof : profiles)
            if (prof.getUniqueId().equals(profileId))
                return prof;
        return null;
    }

    /**
     * Get the current profile, null if none
     *
     * @return Current profile
     */
    @Override
    public PlayerProfileImpl getCurrent() {
        return currentProfile;
    }

    public int getProfileSlots() {
        // The result is the highest of the default and every rank the player holds, so a rank
        // never lowers it. Example: default 2, ranks with 3 and 5 held, result 5.
        int amount = MMOProfiles.plugin.configManager.defaultMaxSlots;
        for (Rank rank : MMOProfiles.plugin.configManager.ranks)
            if (getPlayer().hasPermission(rank.getPermission()))
                amount = Math.max(amount, rank.getMaxSlots());
        return amount;
    }

    /**
     * This simply applies a specific profile to the player
     *
     * @param profile Profile to apply
     */
    public void applyProfile(@NotNull PlayerProfileImpl profile) {
        applyProfile(profile, false);
    }

    /**
     * This simply applies a specific profile to the player
     *
     * @param profile Profile to apply
     * @param proxy   Is this profile chosen by proxy? If yes,
     *                this won't send a {@link PlayerChoseProfileRequest} to
     *                the server proxy and the application is validated
     *                right away, without calling a profile select event
     */
    public void applyProfile(@NotNull PlayerProfileImpl profile, boolean proxy) {
        // One selection per list; a second call throws until a new list is built.
        Validate.isTrue(currentProfile == null, "Player has already chosen a profile");

        // Add the profile to the profile list if it is not there yet
        int index = profiles.indexOf(profile);
        if (index < 0)
            profiles.add(profile);

        currentProfileIndex = index < 0 ? profiles.size() - 1 : index;
        currentProfile = profile;

        // Close placeholder cache
        profiles.forEach(prof -> prof.getPlaceholderCache().close());

        // Forward profile selection to the server proxy
        if (!proxy && MMOProfiles.plugin.configManager.proxyBasedProfiles) {
            ProfileUtils.sendRequest(getPlayer(), new PlayerChoseProfileRequest(getEffectiveId(),
                    profile.getUniqueId(),
                    MMOProfiles.plugin.configManager.targetServers,
                    MMOProfiles.plugin.configManager.backToInitialServerDelay,
                    MMOProfiles.plugin.configManager.arePermissionsSynchronized() ?
                            MMOProfiles.plugin.configManager.getSharedPermissions(this) : null));
            return;
        }

        // Data is applied before validation. When chosen by proxy it is validated at once;
        // otherwise validation waits for the ProfileSelectEvent callback.
        profile.applyToPlayer(this);
        if (proxy)
            profile.validateApplication(this);
        else
            Bukkit.getServer().getPluginManager().callEvent(new ProfileSelectEvent(() -> profile.validateApplication(this), MMOProfiles.plugin, this, profile));
    }

    /**
     * Create a new player profile with the given name, using the
     * plugin spawn point
     *
     * @param name New player profile name
     */
    @NotNull
    public CompletableFuture<PlayerProfileImpl> createProfile(@NotNull String name) {
        // The profile is not added to the list here; applyProfile() adds it once chosen.
        final PlayerProfileImpl profile = new PlayerProfileImpl(MMOProfiles.plugin.configManager.newProfileSpawnPoint, name);
        final CompletableFuture<PlayerProfileImpl> future = new CompletableFuture<>();
        // The future completes only when a listener runs the event callback; otherwise it stays
        // pending.
        Bukkit.getServer().getPluginManager().callEvent(new ProfileCreateEvent(() -> future.complete(profile), MMOProfiles.plugin, this, profile));
        return future;
    }

    /**
     * Completely remove a profile from the profile list,
     * making it inaccessible.
     *
     * @param playerProfile Playerprofile to remove
     */
    public void removeProfile(@NotNull PlayerProfileImpl playerProfile) {
        // The event fires only if the profile was actually in the list. Only the first equal entry
        // is removed.
        if (profiles.remove(playerProfile))
            Bukkit.getServer().getPluginManager().callEvent(new ProfileRemoveEvent(MMOProfiles.plugin, this, playerProfile));
    }

    private void reapplyInvulnerability() {
        // Skipped while offline, keeping the stored value. Otherwise it is cleared so it is
        // restored only once.
        if (!getMMOPlayerData().isOnline() || invulnerableOnJoin == null) return;
        getPlayer().setInvulnerable(invulnerableOnJoin);
        invulnerableOnJoin = null;
    }

    @Override
    public void close() {

        // Store player balance
        if (MMOProfiles.plugin.hasEconomy())
            balanceHistory.put(getPlayer().getUniqueId(), MMOProfiles.plugin.vaultSupport.economy.getBalance(getPlayer()));

        // This unique ID is saved to make sure that if the player selects
        // a different profile (it was just unloaded), data can still be
        // synchronized
        lastUniqueId = getPlayer().getUniqueId();

        // Reapply initial invulenrability
        if (!hasStartedPlaying())
            reapplyInvulnerability();

        // Keep track of the player's last real location
        if (currentProfile != null && hasStartedPlaying()) {

            // Re-create profile
            final PlayerProfileImpl curr = new PlayerProfileImpl(currentProfile, getPlayer());
            // The snapshot replaces the old entry at the same index, keeping list order. Throws if
            // no index was assigned.
            profiles.set(Objects.requireNonNull(currentProfileIndex), curr);

            // The event carries the previous profile object. The profile ID is cleared only when a
            // listener runs the callback.
            Bukkit.getPluginManager().callEvent(new ProfileUnloadEvent(() -> getMMOPlayerData().setProfileId(null), MMOProfiles.plugin, this, currentProfile));
        }
    }

    public static ProfileListImpl get(Player player) {
        // Throws ClassCastException if the manager holds another data type for this player.
        return (ProfileListImpl) MMOProfiles.plugin.playerDataManager.get(player);
    }
}
