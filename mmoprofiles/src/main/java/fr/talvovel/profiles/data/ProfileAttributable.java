package fr.talvovel.profiles.data;

import org.bukkit.attribute.Attribute;
import org.jetbrains.annotations.NotNull;

/**
 * Attributes saved in a profile
 */
public interface ProfileAttributable {

    /**
     * @param attribute attribute to read
     * @return the attribute value with its modifiers applied
     */
    double getValue(@NotNull Attribute attribute);
}
