package fr.talvovel.profiles.placeholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Placeholder values of one profile, filled by placeholder processors
 */
public interface PlaceholderCache {

    /**
     * @param placeholder placeholder name
     * @return the cached value
     */
    @Nullable
    String getPlaceholder(@NotNull String placeholder);

    /**
     * @param placeholder placeholder name
     * @param value value of the placeholder
     */
    void registerPlaceholder(@NotNull String placeholder, @NotNull String value);
}
