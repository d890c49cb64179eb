/*
 * Builds the confirmation menu shown before a profile is deleted. loadItem maps the configured
 * "yes" and "back" functions to item types, and generate wraps the menu that opened this one
 * together with the profile to remove. Clicking back reopens that earlier menu; clicking yes first
 * removes the profile from the shared profile list and then reopens it. Closing the menu triggers
 * no action.
 */
package fr.talvovel.mmoprofiles.bukkit.gui;

import fr.talvovel.mmoprofiles.bukkit.gui.objects.EditableInventory;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.GeneratedInventory;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.InventoryItem;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.Placeholders;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;

import io.lumine.mythic.lib.MythicLib;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class ConfirmDeletionViewer extends EditableInventory {
    public ConfirmDeletionViewer() {
        super("confirm-deletion");
    }

    @Override
    public InventoryItem loadItem(String function, ConfigurationSection config) {
        if (function.equals("yes")) return new YesItem(config);
        if (function.equals("back")) return new BackItem(config);

        // Only "yes" and "back" are recognized; any other function yields null.
        return null;
    }

    /**
     * The previous menu must not be null, because the constructor reads its profile list.
     */
    public ConfirmationInventory generate(GeneratedInventory previous, PlayerProfileImpl profile) {
        return new ConfirmationInventory(this, previous, profile);
    }

    public class YesItem extends InventoryItem<ConfirmationInventory> {
        public YesItem(ConfigurationSection config) {
            super(config);
        }

        @Override
        public Placeholders getPlaceholders(ConfirmationInventory inv, int slot) {
            return new Placeholders();
        }
    }

    public class BackItem extends InventoryItem<ConfirmationInventory> {
        public BackItem(ConfigurationSection config) {
            super(config);
        }

        @Override
        public Placeholders getPlaceholders(ConfirmationInventory inv, int slot) {
            return new Placeholders();
        }
    }

    public class ConfirmationInventory extends GeneratedInventory {
        private final GeneratedInventory previous;
        private final PlayerProfileImpl profile;

        public ConfirmationInventory(EditableInventory editable, GeneratedInventory previous, PlayerProfileImpl profile) {
            // Reuses the previous menu's profile list, so the removal below changes the same list
            // that menu displays.
            super(previous.getProfileList(), editable);
            this.previous = previous;
            this.profile = profile;
        }

        @Override
        public String applyNamePlaceholders(String name) {
            return MythicLib.plugin.getPlaceholderParser().parse(player, name);
        }

        @Override
        public void whenClicked(InventoryClickEvent event, InventoryItem item) {
            if (item.getFunction().equals("back"))
                previous.open();

            else if (item.getFunction().equals("yes")) {
                // Removal runs before reopening the previous menu, so anything open() redraws
                // already sees the shortened list.
                getProfileList().removeProfile(profile);
                previous.open();
            }
        }

        /**
         * Left empty, so closing this menu neither reopens it nor returns to the previous one.
         */
        @Override
        public void whenClosed(InventoryCloseEvent event) {

        }
    }
}
