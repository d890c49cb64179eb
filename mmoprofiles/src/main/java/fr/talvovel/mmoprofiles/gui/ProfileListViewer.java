/*
 * Builds the paged profile selection menu. Each profile slot covers the absolute position page *
 * perPage + slot. ProfileItem renders that position as an existing profile tagged SlotNumber, an
 * empty slot tagged EmptySlot, or a locked slot. whenClicked reads those tags back to create a
 * profile, to delete one through the confirmation menu on right click, or to apply one on left
 * click. Profile placeholders may start asynchronous requests that redraw their slot when they
 * finish. The canClose flag decides whether closing the menu reopens it after a configured delay.
 */
package fr.talvovel.mmoprofiles.gui;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.gui.objects.EditableInventory;
import fr.talvovel.mmoprofiles.gui.objects.GeneratedInventory;
import fr.talvovel.mmoprofiles.gui.objects.item.InventoryItem;
import fr.talvovel.mmoprofiles.gui.objects.item.Placeholders;
import fr.talvovel.mmoprofiles.gui.objects.item.SimpleItem;
import fr.talvovel.mmoprofiles.manager.InventoryManager;
import fr.talvovel.mmoprofiles.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.utils.ChatInput;
import fr.talvovel.mmoprofiles.utils.message.Message;
import fr.talvovel.profile.placeholder.PlaceholderRequest;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.UtilityMethods;
import io.lumine.mythic.lib.api.item.ItemTag;
import io.lumine.mythic.lib.api.item.NBTItem;

import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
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

    @Override
    public InventoryItem loadItem(String id, ConfigurationSection config) {
        if (id.equals("profile"))
            return new ProfileItem(config);

        if (id.equals("next-page"))
            return new SimpleItem<ProfilesInventory>(config) {
                @Override
                public boolean isDisplayed(ProfilesInventory inv) {
                    // For example, with maxPage 2 the button is shown on pages 0 and 1 but not on
                    // the last page.
                    return inv.page < inv.maxPage;
                }
            };

        if (id.equals("previous-page"))
            return new SimpleItem<ProfilesInventory>(config) {
                @Override
                public boolean isDisplayed(ProfilesInventory inv) {
                    return inv.page > 0;
                }
            };

        // Any other id becomes a plain item with no special display rule.
        return new SimpleItem<>(config);
    }

    public ProfilesInventory generate(ProfileListImpl profileList) {
        return new ProfilesInventory(profileList, this);
    }

    /**
     * Covers positions past the player's own profile slot count, shown with the rank that unlocks
     * them.
     */
    public class LockedSlotItem extends SimpleItem<ProfilesInventory> {

        public LockedSlotItem(ConfigurationSection config) {
            super(config);
        }

        @Override
        public @Nullable
        ItemStack getDisplayedItem(ProfilesInventory inv, int slot) {
            // For example, page 1, perPage 9 and slot 3 give position 12; if the configured
            // maximum is 12 or less, the slot shows air.
            int min = inv.page * inv.perPage + slot;
            if (min >= MMOProfiles.plugin.configManager.maxSlots)
                return new ItemStack(Material.AIR);

            return super.getDisplayedItem(inv, slot);
        }

        @Override
        public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
            int min = inv.perPage * inv.page + slot;
            Placeholders holders = new Placeholders();
            // slotToRank is indexed by absolute position, so it needs an entry for every position
            // that reaches this call.
            holders.register("rank", MMOProfiles.plugin.configManager.slotToRank[min].getName());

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
            holders.register("max_profiles", inv.getProfileList().getProfileSlots());
            holders.register("current_profiles", inv.getProfileList().getProfiles().size());
            return holders;
        }
    }

    public class ProfileItem extends InventoryItem<ProfilesInventory> {
        private final EmptySlotItem emptySlotItem;
        private final LockedSlotItem lockedSlotItem;

        public ProfileItem(ConfigurationSection config) {
            super(config);

            // Both sub-items are read from the "empty-slot" and "locked-slot" child sections of
            // the profile item's own config.
            emptySlotItem = new EmptySlotItem(config.getConfigurationSection("empty-slot"));
            lockedSlotItem = new LockedSlotItem(config.getConfigurationSection("locked-slot"));
        }

        @Override
        public boolean hasDifferentDisplay() {
            return true;
        }

        @Override
        public ItemStack getDisplayedItem(ProfilesInventory inv, int slot) {
            int min = slot + inv.page * inv.perPage;
            // Example with 2 profiles, 3 player slots and perPage 5 on page 0: positions 0 and 1
            // are profiles, 2 is empty, and 3 and 4 are locked; the tags carry the absolute
            // position for whenClicked.
            return min >= inv.getProfileList().getProfiles().size()
                    ? min >= inv.maxSlots
                    ? lockedSlotItem.getDisplayedItem(inv, slot)
                    : NBTItem.get(emptySlotItem.getDisplayedItem(inv, slot)).addTag(new ItemTag("EmptySlot", min)).toItem()
                    : NBTItem.get(super.getDisplayedItem(inv, slot)).addTag(new ItemTag("SlotNumber", min)).toItem();
        }

        @Override
        public Placeholders getPlaceholders(ProfilesInventory inv, int slot) {
            int min = slot + inv.perPage * inv.page;
            // get(min) needs min to be an existing profile index, which holds when the profile
            // branch of getDisplayedItem is taken.
            PlayerProfileImpl profile = inv.getProfileList().getProfiles().get(min);

            Placeholders holders = new Placeholders() {
                @NotNull
                @Override
                public String parsePlaceholder(@NotNull String key) {
                    // For example, "attribute_max_health" drops its 10-character prefix and
                    // becomes "GENERIC_max_health", which goes through UtilityMethods.enumName
                    // before Attribute.valueOf.
                    if (key.startsWith("attribute_")) {
                        String attribute = "GENERIC_" + key.substring(10);
                        return String.valueOf(profile.getAttributeList().getValue(Attribute.valueOf(UtilityMethods.enumName(attribute))));
                    } else {
                        return super.parsePlaceholder(key);
                    }
                }
            };
            holders.register("profile_name", profile.getName());
            holders.register("last_time_played", MMOProfiles.plugin.configManager.dateFormat.format(new Date(profile.getLastTimePlayed())));
            holders.register("time_played", UtilityMethods.formatDelay(profile.getTimePlayed()));
            // slot is the index within the current page, so this number starts again at 1 on each
            // page.
            holders.register("slot", String.valueOf(slot + 1));
            holders.register("health", MythicLib.plugin.getMMOConfig().decimal.format(profile.getHealth()));
            holders.register("food_level", String.valueOf(profile.getFoodLevel()));
            holders.register("saturation", MythicLib.plugin.getMMOConfig().decimal.format(profile.getSaturation()));
            holders.register("level", String.valueOf(profile.getLevel()));
            holders.register("exp", MythicLib.plugin.getMMOConfig().decimal.format(profile.getExp()));
            holders.register("balance", MythicLib.plugin.getMMOConfig().decimal.format(profile.getBalance()));
            holders.register("air_level", String.valueOf(profile.getAirLevel()));
            holders.register("world", profile.getLocation().getWorld().getName());
            // A profile without a respawn location shows "-".
            holders.register("spawn_world", profile.getRespawnLocation() == null ? "-" : profile.getRespawnLocation().getWorld().getName());

            // A null result means no request was sent; otherwise, as each request completes, this
            // one slot is redrawn with fresh placeholders.
            List<PlaceholderRequest> requests = profile.getPlaceholderCache().sendRequests(inv.getProfileList(), profile);
            if (requests != null)
                requests.forEach(request -> request.thenRun(() -> {

                    /*
                     * Only refresh the item if the inventory is still being viewed
                     */
                    if (inv.getInventoryOpened().getViewers().isEmpty()) return;

                    // getSlots().get(slot) maps the index within the page to the real inventory
                    // slot.
                    inv.getInventoryOpened().setItem(getSlots().get(slot), getDisplayedItem(inv, slot));
                }));

            // Runs after the fixed keys are registered, so the cache adds its stored values to the
            // same holder.
            profile.getPlaceholderCache().fillPlaceholders(holders);

            return holders;
        }
    }

    public class ProfilesInventory extends GeneratedInventory {
        /**
         * page is the 0-based current page and maxPage the last page index; perPage is the number
         * of profile slots in the layout; maxSlots is the player's profile slot count when the
         * menu was built.
         */
        private int page;
        private final int maxPage;
        private final int perPage;
        private final int maxSlots;

        /**
         * While false, a close counts as accidental and the menu reopens; every action that closes
         * or replaces the menu sets it to true first.
         */
        private boolean canClose = false;

        public ProfilesInventory(ProfileListImpl profileList, EditableInventory inventory) {
            super(profileList, inventory);

            perPage = getEditable().getByFunction("profile").getSlots().size();
            maxSlots = profileList.getProfileSlots();

            // For example, a configured maximum of 10 with perPage 4 gives 9 / 4 = 2, so pages 0
            // to 2.
            maxPage = Math.max((MMOProfiles.plugin.configManager.maxSlots - 1) / perPage, 0);
        }

        @Override
        public String applyNamePlaceholders(String name) {
            return MythicLib.plugin.getPlaceholderParser().parse(player, name);
        }

        @Override
        public void whenClicked(InventoryClickEvent event, InventoryItem item) {

            /*
             * Handle next page / previous page
             */
            if (item.getFunction().equals("next-page")) {
                // The page count stays in range only because isDisplayed hides these buttons on
                // the first and last pages.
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
                NBTItem nbtItem = NBTItem.get(event.getCurrentItem());

                if (nbtItem.hasTag("EmptySlot")) {
                    // Set before any prompt or creation so that the menu closing does not reopen
                    // it.
                    canClose = true;

                    /*
                     * Creating a new profile
                     */
                    if (!MMOProfiles.plugin.configManager.profileNames)
                        playerData.createProfile("Profile n" + (playerData.getProfiles().size() + 1)).thenAccept(profile -> Bukkit.getScheduler().runTask(MMOProfiles.plugin, () -> playerData.applyProfile(profile)));

                    else {
                        Message.SET_PROFILE_NAME_ASK.format().send(player);
                        // A name already used by one of the player's profiles is rejected with a
                        // message and false; otherwise the menu is killed, and the profile is
                        // created and then applied on the main thread. The last callback sets
                        // canClose back to false.
                        new ChatInput(getProfileList(), this, (input, str) -> {
                            for (PlayerProfileImpl profile : playerData.getProfiles())
                                if (profile.getName().equals(str)) {
                                    Message.PROFILE_WITH_SAME_NAME.format().send(player);
                                    return false;
                                }

                            input.killInventory();
                            playerData.createProfile(str).thenAccept(profile -> {
                                Bukkit.getScheduler().runTask(MMOProfiles.plugin, () -> playerData.applyProfile(profile));
                            });

                            return true;
                        }, input -> canClose = false);
                    }

                    return;
                }

                // Items with neither tag, such as locked slots, are ignored.
                if (!nbtItem.hasTag("SlotNumber")) return;
                int profileIndex = nbtItem.getInteger("SlotNumber");
                // SlotNumber holds the absolute index written by getDisplayedItem, so it addresses
                // the full profile list, not the current page.
                PlayerProfileImpl profile = getProfileList().getProfiles().get(profileIndex);

                if (event.getClick() == ClickType.RIGHT) {
                    canClose = true;
                    // This menu is passed as the previous one, so both "back" and "yes" return
                    // here.
                    InventoryManager.CONFIRM_DELETION.generate(this, profile).open();
                    return;
                }

                if (event.getClick() == ClickType.LEFT) {
                    canClose = true;
                    // The menu is closed before the profile is applied, and canClose is already
                    // true, so the close does not reopen it.
                    player.getOpenInventory().close();
                    getProfileList().applyProfile(profile);
                }
            }
        }

        @Override
        public void whenClosed(InventoryCloseEvent event) {
            // runTaskLater counts its delay in server ticks, so guiCloseTimeout is a number of
            // ticks.
            if (!canClose)
                Bukkit.getScheduler().runTaskLater(MMOProfiles.plugin, () -> open(), MMOProfiles.plugin.configManager.guiCloseTimeout);
        }
    }
}
