package fr.talvovel.profile;

import fr.talvovel.profile.placeholder.PlaceholderRequest;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Representing a module that provide data to profiles
 * under an identifier
 */
public interface ProfileDataModule {

    /**
     * @return the plugin implementing this module
     */
    JavaPlugin getOwningPlugin();

    /**
     * Get the data identifier
     * @return the identifier, used to the data section
     */
    String getIdentifier();

    /**
     * Shortcut method to check if this data provider supports
     * placeholder request
     * @return true if placeholders requests are enabled
     */
    boolean hasPlaceholders();

    /**
     * Process the given placeholder request to this module data
     * an build the response accordingly
     * @param request placeholder request from player
     */
    void processPlaceholderRequest(PlaceholderRequest request);
}
