/*
 * Holds the two GUI viewers as shared static instances and reloads them together: for each one, in
 * list order, its file under "gui" is loaded first and the viewer then re-reads its settings.
 */
package fr.talvovel.mmoprofiles.bukkit.manager;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.ConfirmDeletionViewer;
import fr.talvovel.mmoprofiles.bukkit.gui.ProfileListViewer;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.EditableInventory;

import java.util.Arrays;
import java.util.List;

public class InventoryManager {
    public static final ProfileListViewer PROFILE_LIST = new ProfileListViewer();
    public static final ConfirmDeletionViewer CONFIRM_DELETION = new ConfirmDeletionViewer();

    /**
     * Only viewers in this list are reloaded, so a new viewer must be added here too.
     */
    private static final List<EditableInventory> LIST = Arrays.asList(PROFILE_LIST, CONFIRM_DELETION);

    /**
     * Copies the default file of every GUI that has none yet, then reads them all again.
     */
    public static void reload() {
        for (EditableInventory inv : LIST) {
            // The file name is the viewer's id plus ".yml", so each id must match its file name.
            MMOProfiles.plugin.configManager.loadDefaultFile("gui", inv.getId() + ".yml");
            inv.reload();
        }
    }
}
