/*
 * Exposes profile data to PlaceholderAPI under the "mmoprofiles" identifier, and persist keeps the
 * expansion registered across PlaceholderAPI reloads. onRequest returns null while the player's
 * data is not loaded. Otherwise it resolves the current profile's name or slot, the number of
 * profiles, the slot capacity, the remaining slots, or a profile name by 1-based position. Unknown
 * keys and failed lookups yield the single-space ERROR_PLACEHOLDER.
 */
package fr.talvovel.mmoprofiles.comp;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.apache.commons.lang.Validate;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ProfilesPlaceholders extends PlaceholderExpansion {
    private static final String ERROR_PLACEHOLDER = " ";

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getIdentifier() {
        return "mmoprofiles";
    }

    @Override
    public String getVersion() {
        return MMOProfiles.plugin.getDescription().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, String message) {
        if (!MMOProfiles.plugin.playerDataManager.isLoaded(player.getUniqueId())) return null;

        ProfileListImpl profileList = ProfileListImpl.get((Player) player);

        if (message.equals("current_profile_name"))
            return profileList.getCurrent() == null ? ERROR_PLACEHOLDER : profileList.getCurrent().getName();

        if (message.equals("current_profile_slot")) {
            try {
                // The stored index is 0-based and is shown 1-based; any exception thrown while
                // reading it falls back to the error placeholder.
                return String.valueOf(profileList.getCurrentProfileIndex() + 1);
            } catch (Exception e) {
                return ERROR_PLACEHOLDER;
            }
        }

        if (message.equals("amount_profiles"))
            return String.valueOf(profileList.getProfiles().size());

        if (message.equals("profile_slots"))
            return String.valueOf(profileList.getProfileSlots());

        if (message.equals("remaining_profile_slots"))
            return String.valueOf(profileList.getProfileSlots() - profileList.getProfiles().size());

        if (message.startsWith("profile_name_")) {
            try {
                // substring(13) strips the 13-character "profile_name_" prefix, so
                // "profile_name_2" gives index 1, the second profile.
                int slot = Integer.parseInt(message.substring(13)) - 1;
                // An out-of-range index, for example -1 from "profile_name_0", makes Validate
                // throw, and the catch below turns that into the error placeholder.
                Validate.isTrue(slot >= 0 && slot < profileList.getProfiles().size());
                return profileList.getProfiles().get(slot).getName();
            } catch (Exception e) {
                return ERROR_PLACEHOLDER;
            }
        }

        return ERROR_PLACEHOLDER;
    }
}
