package fr.talvovel.profiles;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Representing a module that provide data to profiles
 * under an identifier. It listens to profile events under
 * its owning plugin, and validates them once its data is done.
 * Placeholders go through a {@link fr.talvovel.profiles.placeholder.PlaceholderProcessor}
 */
public interface ProfileDataModule extends Listener {

    /**
     * @return the plugin implementing this module
     */
    JavaPlugin getOwningPlugin();

    /**
     * Get the data identifier
     * @return the identifier, used to the data section
     */
    String getIdentifier();
}
