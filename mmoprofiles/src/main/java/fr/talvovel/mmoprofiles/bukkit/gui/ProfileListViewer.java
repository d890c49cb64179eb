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

import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paged GUI of a player's profiles. Each "profile" slot shows an existing profile, an empty slot
 * that can be created, a locked slot, or the no-slot item.
 */
public class ProfileListViewer extends EditableInventory {
	public ProfileListViewer() {
		super("profile-list");
	}

	@Override
	public InventoryItem loadItem(String function, ConfigurationSection config) {
		// An unknown function name falls back to a plain item with no special behaviour.
		if (function.equals("profile"))
			return new ProfileItem(config);
		else if (function.equals("next-page"))
			return new SimpleItem<ProfilesInventory>(config) {
				@Override
				public boolean isDisplayed(ProfilesInventory inv) {
					// maxPage is zero-based, so the next-page item is hidden on the last page.
					return inv.page < inv.maxPage;
				}
			};
		else if (function.equals("previous-page"))
			return new SimpleItem<ProfilesInventory>(config) {
				@Override
				public boolean isDisplayed(ProfilesInventory inv) {
					return inv.page > 0;
				}
			};

		return new SimpleItem<ProfilesInventory>(config);
	}

	public ProfilesInventory generate(ProfileListImpl profilesData) {
		return new ProfilesInventory(profilesData, this);
	}

	public class EmptySlotItem extends SimpleItem<ProfilesInventory> {
		public EmptySlotItem(ConfigurationSection config) {
			super(config);
		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
			Placeholders holders = new Placeholders();
			holders.register("max_profiles", inv.getProfileList().getProfileSlots());
			holders.register("current_profiles", inv.getProfileList().getProfiles().size());
			return holders;
		}
	}

	public class LockedSlotItem extends SimpleItem<ProfilesInventory> {
		public LockedSlotItem(ConfigurationSection config) {
			super(config);
		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
			// The global index is perPage * page + slot. For example, with 9 slots per page, page
			// 1, slot 2 gives index 11.
			final int index = inv.perPage * inv.page + slot;
			final Placeholders holders = new Placeholders();
			// Only reached for index < maxSlots, so slotToRank needs at least maxSlots entries.
			holders.register("rank", MMOProfiles.plugin.configManager.slotToRank[index].getName());
			return holders;
		}
	}

	public class ProfileItem extends InventoryItem<ProfilesInventory> {
		private final EmptySlotItem emptySlotItem;
		private final LockedSlotItem lockedSlotItem;

		@Nullable
		private final SimpleItem noSlotItem;

		public ProfileItem(ConfigurationSection config) {
			super(config);
			// The "empty-slot" and "locked-slot" sections are both read unconditionally; "no-slot"
			// is optional.
			emptySlotItem = new EmptySlotItem(config.getConfigurationSection("empty-slot"));
			lockedSlotItem = new LockedSlotItem(config.getConfigurationSection("locked-slot"));
			noSlotItem = config.contains("no-slot") ? new SimpleItem<>(config.getConfigurationSection("no-slot")) : null;
		}

		@Override
		public boolean hasDifferentDisplay() {
			return true;
		}

		@Override
		public ItemStack getDisplayedItem(ProfilesInventory inv, int slot) {

			/*
			 * Transform slot into profile index. If the profile index is out of max bound,
			 * display the no-slot item, or nothing if there is none
			 */
			final int index = inv.perPage * inv.page + slot;

			final int slotsUsed = inv.getProfileList().getProfiles().size();

			/*
			 * index >= slots means the slot is disabled
			 */
			if (index >= MMOProfiles.plugin.configManager.maxSlots) {
				// A null item leaves the slot blank.
				return noSlotItem == null ? null : noSlotItem.getDisplayedItem(inv, slot);
			}

			/*
			 * Slot without a profile: locked if beyond the player's profile slots, empty
			 * otherwise
			 */
			else if (index >= slotsUsed) {

				// Profiles fill indices 0 to size-1, so indices from the profile count up to
				// userSlots are free and the rest are locked. Both tags hold the global index so
				// that whenClicked can tell the cases apart.
				if (index >= inv.userSlots)
					return lockedSlotItem.getDisplayedItem(inv, slot);
				else
					return NBTItem.get(emptySlotItem.getDisplayedItem(inv, slot)).addTag(new ItemTag("EmptySlot", index)).toItem();
			}

			/*
			 * Slot holding an existing profile
			 */
			else
				return NBTItem.get(super.getDisplayedItem(inv, slot)).addTag(new ItemTag("SlotNumber", index)).toItem();
		}

		@Override
		public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {

			/*
			 * index cannot be >= maxSlots since this sanity check has already been done in
			 * getDisplayedItem()
			 */
			final int index = inv.perPage * inv.page + slot;
			// Reached only for indices below the profile count, because getDisplayedItem sends
			// other slots to the empty or locked items.
			final PlayerProfileImpl profile = inv.getProfileList().getProfiles().get(index);

			final Placeholders holders = new Placeholders() {

				/*
				 * Parse attribute placeholders this way.
				 */
				@Override
				@NotNull
				public String parsePlaceholder(@NotNull String key) {
					if (key.startsWith("attribute_")) {
						// The key after the 10-character "attribute_" prefix gets a GENERIC_
						// prefix and goes to Attribute.valueOf, which throws for a name that
						// matches no attribute.
						final String attributeName = UtilityMethods.enumName("GENERIC_" + key.substring(10));
						return String.valueOf(profile.getAttributes().getValue(Attribute.valueOf(attributeName)));
					}

					return super.parsePlaceholder(key);
				}
			};

			holders.register("profile_name", profile.getName());
			holders.register("profile_uuid", profile.getUniqueId());
			holders.register("last_time_played", MMOProfiles.plugin.configManager.dateFormat.format(new Date(profile.getLastTimePlayed())));
			holders.register("time_played", UtilityMethods.formatDelay(profile.getTimePlayed()));
			// One-based and relative to the current page, not the global index.
			holders.register("slot", String.valueOf(slot + 1));
			holders.register("health", MythicLib.plugin.getMMOConfig().decimal.format(profile.getHealth()));
			holders.register("food_level", String.valueOf(profile.getFoodLevel()));
			holders.register("saturation", MythicLib.plugin.getMMOConfig().decimal.format(profile.getSaturation()));
			holders.register("level", String.valueOf(profile.getLevel()));
			holders.register("exp", MythicLib.plugin.getMMOConfig().decimal.format(profile.getExperience()));
			holders.register("balance", MythicLib.plugin.getMMOConfig().decimal.format(profile.getBalance()));
			holders.register("air_level", String.valueOf(profile.getAirLevel()));

			/*
			 * Fetch the world of the last player location
			 */
			holders.register("world", profile.findLastLocation().getWorld().getName());

			/*
			 * Fetch respawn location. First, grab the spawn world
			 */
			holders.register("spawn_world", profile.getRespawnLocationMap().hasCurrent() ? profile.getRespawnLocationMap().getCurrentWrapped().getWorldName() : "-");

			/*
			 * Now send requests so that placeholders can be queried when the inventory
			 * opens/closes
			 */
			final List<PlaceholderRequestImpl> requests = profile.getPlaceholderCache().sendRequests(inv.getProfileList(), profile);
			// Callbacks run after the request completes. They redraw only this item, and only if
			// the cache is still open and someone is viewing the inventory.
			if (requests != null)
				requests.forEach(req -> req.thenRun(() -> {

					/*
					 * If the player has closed its inventory before the requests could be
					 * processed, do not update the item.
					 */
					if (!profile.getPlaceholderCache().isOpen())
						return;

					/*
					 * Reload the display item, unless no one sees the inventory.
					 */
					final Inventory openInv = inv.getInventoryOpened();
					if (openInv.getViewers().isEmpty())
						return;

					// getSlots().get(slot) maps the per-page position back to the real inventory
					// slot.
					openInv.setItem(getSlots().get(slot), getDisplayedItem(inv, slot));
				}));

			profile.getPlaceholderCache().fillPlaceholders(holders);
			return holders;
		}
	}

	public class ProfilesInventory extends GeneratedInventory {
		private int page;
		private final int maxPage;
		private final int perPage, userSlots;

		/**
		 * While this is false, closing the GUI reopens it; every action that leaves the list sets
		 * it to true first.
		 */
		private boolean canClose = false;

		public ProfilesInventory(ProfileListImpl profilesData, EditableInventory editable) {
			super(profilesData, editable);

			// Initialize
			perPage = getEditable().getByFunction("profile").getSlots().size();
			userSlots = profilesData.getProfileSlots();
			// This is the last zero-based page index. For example, maxSlots 20 with 9 slots per
			// page gives 19 / 9 = 2, so pages 0 to 2; the max() keeps it at 0 when maxSlots is 0.
			maxPage = Math.max((MMOProfiles.plugin.configManager.maxSlots - 1) / perPage, 0);
		}

		/**
		 * Each opening makes the list reopen again when closed, also on the way back from the
		 * deletion confirmation or the chat prompt.
		 */
		@Override
		public void open() {
			canClose = false;
			super.open();
		}

		@Override
		public String applyNamePlaceholders(String text) {
			return MythicLib.plugin.getPlaceholderParser().parse(player, text);
		}

		@Override
		public void whenClicked(InventoryClickEvent event, InventoryItem item) {

			/*
			 * if click on next-page item or previous item
			 */
			if (item.getFunction().equals("next-page")) {
				// The page stays in bounds only because the next/previous items are hidden at the
				// ends.
				page++;
				open();
				return;

			} else if (item.getFunction().equals("previous-page")) {
				page--;
				open();
				return;
			}

			/*
			 * Here, verify if the clicked item is a profile item, not a next
			 * page/previous page item
			 */
			if (item instanceof ProfileItem) {
				final NBTItem nbtItem = NBTItem.get(event.getCurrentItem());

				/*
				 * If the player wants to create a profile
				 */
				if (nbtItem.hasTag("EmptySlot")) {
					// Lets the inventory close for the chat prompt or for profile creation without
					// whenClosed reopening it.
					canClose = true;

					/*
					 * If enabled, the player has to enter a profile name in the chat
					 */
					if (MMOProfiles.plugin.configManager.profileNames) {

						/*
						 * Enter chat input
						 */
						Message.SET_PROFILE_NAME_ASK.format().send(player);
						new ChatInput(getProfileList(), this, (chatInput, input) -> {

							/*
							 * Make sure no other profile have the same name
							 */
							for (PlayerProfileImpl prof : playerData.getProfiles())
								if (prof.getName().equals(input)) {
									Message.PROFILE_WITH_SAME_NAME.format().send(player);
									// Names are compared exactly, so the check is case-sensitive;
									// returning false rejects this input.
									return false;
								}

							chatInput.killInventory();

							/*
							 * Create a new profile with given name, then apply it
							 */
							playerData.createProfile(input).thenAccept(UtilityMethods.sync(MMOProfiles.plugin, prof -> {
								// The profile is applied once the creation future completes,
								// through UtilityMethods.sync.
								playerData.applyProfile(prof);
							}));
							return true;
						}, chatInput -> {

							/*
							 * The inventory reopens again when closed
							 */
							canClose = false;
						});

						/*
						 * If the server does not enable profile names, then just create a new profile
						 * with a standard name.
						 */
					} else
						playerData.createProfile("Profile n" + (playerData.getProfiles().size() + 1)).thenAccept(UtilityMethods.sync(MMOProfiles.plugin, prof -> {
							player.getOpenInventory().close();
							playerData.applyProfile(prof);
						}));
					return;
				}

				/*
				 * Ignore items which do not hold a profile
				 */
				if (!nbtItem.hasTag("SlotNumber"))
					return;

				// SlotNumber holds the global index set in getDisplayedItem, so it indexes the
				// profile list directly.
				final int index = nbtItem.getInteger("SlotNumber");
				final PlayerProfileImpl playerProfile = getProfileList().getProfiles().get(index);

				/*
				 * If the player right clicked a profile to delete it
				 */
				if (event.getClick() == ClickType.RIGHT) {
					// Keeps the list from reopening while the deletion confirmation is shown.
					canClose = true;

					/*
					 * Open the profile deletion inventory
					 */
					InventoryManager.CONFIRM_DELETION.generate(this, playerProfile).open();
				}

				/*
				 * If the player left clicked a profile to load it
				 */
				else if (event.getClick() == ClickType.LEFT) {
					// Must be set before the close below, otherwise whenClosed would schedule a
					// reopen. Click types other than LEFT and RIGHT do nothing.
					canClose = true;

					/*
					 * Close inventory and load profile data
					 */
					player.getOpenInventory().close();
					getProfileList().applyProfile(playerProfile);
				}
			}
		}

		/**
		 * While canClose is false, the list reopens guiCloseTimeout ticks after closing, so it
		 * cannot be dismissed without picking an action.
		 */
		@Override
		public void whenClosed(InventoryCloseEvent event) {

			/*
			 * open the inventory again if needed
			 */
			if (!canClose)
				Bukkit.getScheduler().runTaskLater(MMOProfiles.plugin, () -> open(), MMOProfiles.plugin.configManager.guiCloseTimeout);
		}
	}
}
