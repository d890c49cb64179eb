/*
 * Builds the paged profile-selection menu from the "profile-list" GUI configuration and handles
 * clicks on it. loadItem turns each configured function into an item, and ProfilesInventory holds
 * the page counter and a close guard. For each slot, ProfileItem chooses between a stored profile,
 * an empty slot where a profile can be created, a locked slot, or a slot past the configured
 * maximum, and tags the item with NBT so whenClicked can tell them apart. Clicking an empty slot
 * creates a profile, asking for a name in chat when profile names are enabled; right-clicking a
 * profile opens deletion confirmation and left-clicking applies it. Unless a click set canClose,
 * closing the menu reopens it after the configured timeout.
 */
package fr.talvovel.mmoprofiles.bukkit.gui;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.EditableInventory;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.GeneratedInventory;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.InventoryItem;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.Placeholders;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.SimpleItem;
import fr.talvovel.mmoprofiles.bukkit.manager.InventoryManager;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.placeholder.PlaceholderRequestImpl;
import fr.talvovel.mmoprofiles.bukkit.utils.ChatInput;
import fr.talvovel.mmoprofiles.bukkit.utils.message.Message;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.UtilityMethods;
import io.lumine.mythic.lib.api.item.ItemTag;
import io.lumine.mythic.lib.api.item.NBTItem;

import lombok.val;

import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileListViewer extends EditableInventory {
	public ProfileListViewer() {
		super("profile-list");
	}

	@NotNull
	@Override
	public InventoryItem loadItem(@NotNull String function, @NotNull ConfigurationSection config) {

		if (function.equals("profile"))
			return new ProfileItem(config);

		if (function.equals("next-page"))
			return new SimpleItem<ProfilesInventory>(config) {

				@Override
				public boolean isDisplayed(ProfilesInventory inv) {
					// Shown only while a later page exists; page stays within 0..maxPage because
					// these two buttons are the only code that changes it.
					return inv.page < inv.maxPage;
				}
			};

		if (function.equals("previous-page"))
			return new SimpleItem<ProfilesInventory>(config) {

				@Override
				public boolean isDisplayed(ProfilesInventory inv) {
					return inv.page > 0;
				}
			};

		return new SimpleItem<>(config);
	}

	public ProfilesInventory generate(ProfileListImpl playerData) {
		return new ProfilesInventory(playerData, this);
	}

	public class ProfilesInventory extends GeneratedInventory {
		private int page;
		private final int maxPage, perPage, userSlots;
		private boolean canClose = false;

		public ProfilesInventory(ProfileListImpl playerData, EditableInventory editable) {
			super(playerData, editable);

			// perPage must be positive, since maxPage divides by it.
			this.perPage = getEditable().getByFunction("profile").getSlots().size();
			this.userSlots = playerData.getProfileSlots();
			// Worked example: maxSlots 10 and perPage 4 give (10 - 1) / 4 = 2, so pages 0 to 2
			// cover indices 0 to 11. Math.max keeps the result at 0 when maxSlots is 0, because
			// perPage 1 would otherwise give -1.
			this.maxPage = Math.max(((MMOProfiles.plugin.configManager.maxSlots - 1) / perPage), 0);
		}

		@Override
		public String applyNamePlaceholders(String name) {
			return MythicLib.plugin.getPlaceholderParser().parse(player, name);
		}

		@Override
		public void whenClicked(InventoryClickEvent event, InventoryItem item) {

			if (item.getFunction().equals("next-page")) {
				// open() rebuilds every item, so the display indices are recomputed for the new
				// page.
				page++;
				open();
				return;
			}

			if (item.getFunction().equals("previous-page")) {
				page--;
				open();
				return;
			}

			if (item instanceof ProfileItem) {

				// The tags checked below are the ones getDisplayedItem adds: EmptySlot for
				// creatable slots and SlotNumber for existing profiles.
				val nbt = NBTItem.get(event.getCurrentItem());
				if (nbt.hasTag("EmptySlot")) {
					// Set before the chat prompt closes the menu, so whenClosed does not schedule
					// a reopen while the player types.
					canClose = true;

					if (MMOProfiles.plugin.configManager.profileNames) {
						Message.SET_PROFILE_NAME_ASK.format().send(player);
						// The input callback returns false on a duplicate name so the player can
						// try again, and true once creation starts; the second callback clears
						// canClose, which restores reopen-on-close.
						new ChatInput(getProfileList(), this, (chatInput, input) -> {

							for (PlayerProfileImpl prof : playerData.getProfiles()) {
								// The comparison is exact and case-sensitive.
								if (prof.getName().equals(input)) {
									Message.PROFILE_WITH_SAME_NAME.format().send(player);
									return false;
								}
							}

							chatInput.killInventory();
							// The new profile is applied only after the create future completes,
							// with the consumer wrapped by UtilityMethods.sync.
							playerData.createProfile(input).thenAccept(UtilityMethods.sync(MMOProfiles.plugin, prof -> playerData.applyProfile(prof)));
							return true;
						}, chatInput -> canClose = false);

					} else
						playerData
								.createProfile("Profile n" + (playerData.getProfiles().size() + 1))
								.thenAccept(UtilityMethods.sync(MMOProfiles.plugin, prof -> playerData.applyProfile(prof)));

					return;
				}

				// Delete profile or load profile
				if (nbt.hasTag("SlotNumber")) {

					// SlotNumber holds the global index (page * perPage + slot), so it indexes the
					// profile list directly.
					val slot = nbt.getInteger("SlotNumber");
					val playerProfiles = getProfileList().getProfiles();
					val playerProfile = playerProfiles.get(slot);

					// Click types other than plain left or right do nothing.
					if (event.getClick() == ClickType.RIGHT) {
						canClose = true;
						InventoryManager.CONFIRM_DELETION.generate(this, playerProfile).open();
					} else if (event.getClick() == ClickType.LEFT) {
						canClose = true;

						// The menu is closed with canClose already true, so no reopen is scheduled
						// before the profile is applied.
						player.getOpenInventory().close();
						getProfileList().applyProfile(playerProfile);
					}
				}

			}

		}

		@Override
		public void whenClosed(InventoryCloseEvent event) {

			// The delay passed to runTaskLater is in server ticks.
			if (!canClose)
				Bukkit.getScheduler().runTaskLater(MMOProfiles.plugin, () -> open(), MMOProfiles.plugin.configManager.guiCloseTimeout);

		}
	}

	public class ProfileItem extends InventoryItem<ProfilesInventory> {
		/**
		 * Sub-items built from the nested "empty-slot" and "locked-slot" sections and used for
		 * slots that hold no profile.
		 */
		private final EmptySlotItem emptySlotItem;
		private final LockedSlotItem lockedSlotItem;

		@Nullable
		private final SimpleItem noSlotItem;

		public ProfileItem(ConfigurationSection config) {
			super(config);

			this.emptySlotItem = new EmptySlotItem(config.getConfigurationSection("empty-slot"));
			this.lockedSlotItem = new LockedSlotItem(config.getConfigurationSection("locked-slot"));

			// When "no-slot" is absent, slots beyond maxSlots render nothing.
			this.noSlotItem = config.contains("no-slot") ? new SimpleItem(config.getConfigurationSection("no-slot")) : null;
		}

		@Override
		public boolean hasDifferentDisplay() {
			// Each slot of this item can look different, depending on which profile or state it
			// maps to.
			return true;
		}

		@Override
		public ItemStack getDisplayedItem(ProfilesInventory inv, int slot) {
			// Example: perPage 5, page 1, slot 2 gives index 7. Checks run in this order: past
			// maxSlots, then no profile yet (locked if beyond the player's unlocked slots,
			// otherwise creatable), else a stored profile.
			int index = inv.perPage * inv.page + slot;
			int slotsUsed = inv.getProfileList().getProfiles().size();

			// No Slot
			if (index >= MMOProfiles.plugin.configManager.maxSlots)
				return noSlotItem == null ? null : noSlotItem.getDisplayedItem(inv, slot);

				// Empty slot
			else if (index >= slotsUsed)

				// Locked slot
				if (index >= inv.userSlots)
					return lockedSlotItem.getDisplayedItem(inv, slot);

					// Can create profile
				else
					return NBTItem
							.get(emptySlotItem.getDisplayedItem(inv, slot))
							.addTag(new ItemTag("EmptySlot", index))
							.toItem();

					// Profile item
			else
				return NBTItem
						.get(super.getDisplayedItem(inv, slot))
						.addTag(new ItemTag("SlotNumber", index))
						.toItem();

		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
			int index = inv.perPage * inv.page + slot;
			// get throws unless index is below the profile count, which holds for slots that
			// getDisplayedItem renders as profiles.
			PlayerProfileImpl profile = inv.getProfileList().getProfiles().get(index);

			val holders = new Placeholders() {

				@NotNull
				public String parsePlaceholder(@NotNull String holder) {
					if (holder.startsWith("attribute_")) {
						// substring(10) drops the ten characters of "attribute_"; the built name
						// goes to Attribute.valueOf, which throws IllegalArgumentException for
						// names with no matching constant.
						final String attributeName = UtilityMethods.enumName("GENERIC_" + holder.substring(10));
						return String.valueOf(profile.getAttributes().getValue(Attribute.valueOf(attributeName)));
					}
					return super.parsePlaceholder(holder);
				}
			};

			holders.register("profile_name", profile.getName());
			holders.register("last_time_played", MMOProfiles.plugin.configManager.dateFormat.format(new Date(profile.getLastTimePlayed())));
			holders.register("time_played", UtilityMethods.formatDelay(profile.getTimePlayed()));
			// One-based position within the current page, not the global index.
			holders.register("slot", String.valueOf(slot + 1));

			// Statistics
			holders.register("health", MythicLib.plugin.getMMOConfig().decimal.format(profile.getHealth()));
			holders.register("food_level", String.valueOf(profile.getFoodLevel()));
			holders.register("saturation", MythicLib.plugin.getMMOConfig().decimal.format(profile.getSaturation()));
			holders.register("level", String.valueOf(profile.getLevel()));
			holders.register("exp", MythicLib.plugin.getMMOConfig().decimal.format(profile.getExperience()));
			holders.register("balance", MythicLib.plugin.getMMOConfig().decimal.format(profile.getBalance()));
			holders.register("air_level", String.valueOf(profile.getAirLevel()));

			// Locations
			holders.register("world", profile.getLocationMap().getCurrentWrapped().getWorldName());
			holders.register("spawn_world", profile.getRespawnLocationMap().hasCurrent() ?
					profile.getRespawnLocationMap().getCurrentWrapped().getWorldName() : "-");

			// Each request that completes later redraws this slot, unless the cache is no longer
			// open or nobody is viewing the inventory.
			List<PlaceholderRequestImpl> requests = profile.getPlaceholderCache().sendRequests(inv.getProfileList(), profile);
			if(requests != null)
				for(val request : requests)
					request.thenRun(() -> {

						if(!profile.getPlaceholderCache().isOpen())
							return;

						if(inv.getInventoryOpened().getViewers().isEmpty())
							return;

						// getSlots().get(slot) maps the item's position to its actual inventory
						// slot.
						inv.getInventoryOpened().setItem(getSlots().get(slot), getDisplayedItem(inv, slot));
					});

			// Cached placeholder values are added after the built-in ones.
			profile.getPlaceholderCache().fillPlaceholders(holders);
			return holders;
		}
	}

	public class LockedSlotItem extends SimpleItem<ProfilesInventory> {

		public LockedSlotItem(ConfigurationSection config) {
			super(config);
		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
			val index = inv.perPage * inv.page + slot;

			val holders = new Placeholders();
			// Indexed by the global slot index, giving the rank tied to that locked slot.
			holders.register("rank", MMOProfiles.plugin.configManager.slotToRank[index].getName());
			return holders;
		}
	}

	public class EmptySlotItem extends SimpleItem<ProfilesInventory> {

		public EmptySlotItem(ConfigurationSection config) {
			super(config);
		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
			Placeholders holders = new Placeholders();
			// max_profiles is the player's unlocked slot count, not the server-wide maxSlots.
			holders.register("max_profiles", inv.getProfileList().getProfileSlots());
			holders.register("current_profiles", inv.getProfileList().getProfiles().size());
			return holders;
		}
	}
}
