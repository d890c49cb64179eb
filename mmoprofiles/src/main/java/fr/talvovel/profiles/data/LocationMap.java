package fr.talvovel.profiles.data;

import fr.talvovel.profiles.util.WrappedLocation;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Locations of a profile, one per server, keyed by the server identifier
 */
public interface LocationMap {

    /**
     * @return true if no server has a location
     */
    boolean isEmpty();

    /**
     * @return the location on this server, or null if there is none
     * @throws fr.talvovel.profiles.exception.InvalidLocationException if its world is not loaded
     */
    @Nullable
    Location getCurrent();

    /**
     * @return the location on this server as stored, or null if there is none
     */
    @Nullable
    WrappedLocation getCurrentWrapped();

    /**
     * @return true if this server has a location
     */
    boolean hasCurrent();

    /**
     * Set the location of this server
     * @param location location with a world
     */
    void setCurrent(@NotNull Location location);

    /**
     * @return the identifier of this server
     */
    @NotNull
    String getIdentifier();
}
