package fr.talvovel.mmoprofiles.bukkit.compat;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.apache.commons.lang3.Validate;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ProfilesPlaceholders extends PlaceholderExpansion {
	/**
	 * Returned for unknown placeholders and missing values. It is a space rather than null because
	 * PlaceholderAPI leaves the raw placeholder text in place when it gets null.
	 */
	private static final String ERROR_PLACEHOLDER = " ";

	@Override
	public boolean persist() {
		// Keeps the expansion registered when PlaceholderAPI reloads.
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
		// Placeholders are written as %mmoprofiles_<identifier>%.
		return "mmoprofiles";
	}

	@Override
	public String getVersion() {
		return MMOProfiles.plugin.getDescription().getVersion();
	}

	@Override
	public String onRequest(OfflinePlayer player, String identifier) {

		/*
		 * Cancel if there is no player or a player data could not be found.
		 */
		if (player == null || !MMOProfiles.plugin.playerDataManager.isLoaded(player.getUniqueId())) { return null; }

		// Cast to Player; this line is only reached once data for this UUID is loaded.
		ProfileListImpl profileList = ProfileListImpl.get((Player) player);

		/*
		 * Returns the real player UUID
		 */
		if (identifier.equals("real_uuid")) { return profileList.getEffectiveId().toString(); }

		/*
		 * Returns the UUID of the player's current profile. If no profile is selected,
		 * return the error placeholder.
		 */
		if (identifier.equals("current_profile_uuid")) {
			return profileList.getCurrent() == null ? ERROR_PLACEHOLDER : profileList.getCurrent().getUniqueId().toString();
		}

		/*
		 * Returns the name of the player's current profile. If no profile is selected,
		 * return the error placeholder.
		 */

		if (identifier.equals("current_profile_name")) {
			return profileList.getCurrent() == null ? ERROR_PLACEHOLDER : profileList.getCurrent().getName();
		}

		/*
		 * Returns the slot number of the player's current profile
		 */
		if (identifier.equals("current_profile_slot")) {
			try {
				// The index is zero-based and the shown slot is one-based, so index 0 gives "1".
				// Any exception while reading it gives the error placeholder.
				return String.valueOf(profileList.getCurrentProfileIndex() + 1);
			} catch (Exception exception) {
				return ERROR_PLACEHOLDER;
			}
		}

		/*
		 * Returns the total amount of profiles of the player
		 */
		if (identifier.equals("amount_profiles")) { return String.valueOf(profileList.getProfiles().size()); }

		/*
		 * Returns the maximum amount of profiles of the player
		 */
		if (identifier.equals("profile_slots")) { return String.valueOf(profileList.getProfileSlots()); }

		/*
		 * Returns the amount of profiles the player can still create
		 */
		if (identifier.equals("remaining_profile_slots")) { return String.valueOf(profileList.getProfileSlots() - profileList.getProfiles().size()); }

		/*
		 * Returns the name of the player's profile at the given slot number. If no
		 * profile of such slot could be found, return the error placeholder.
		 */
		if (identifier.startsWith("profile_name_")) {
			try {
				// "profile_name_" is 13 characters long, so "profile_name_2" parses 2 and reads
				// index 1. A non-numeric or out-of-range slot falls through to the error
				// placeholder.
				int i = Integer.parseInt(identifier.substring(13)) - 1;
				Validate.isTrue(i >= 0 && i < profileList.getProfiles().size());
				return profileList.getProfiles().get(i).getName();
			} catch (Exception exception) {
				return ERROR_PLACEHOLDER;
			}
		}

		/*
		 * Returns the error placeholder since no placeholder matches
		 */
		return ERROR_PLACEHOLDER;
	}
}
