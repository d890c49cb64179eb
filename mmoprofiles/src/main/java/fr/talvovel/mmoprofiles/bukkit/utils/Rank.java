/*
 * Reads one rank from a configuration section. The permission is required, and the name falls back
 * to the section's own key. Slots must be above zero, so a section with no slots value, which
 * getInt reads as 0, fails validation.
 */
package fr.talvovel.mmoprofiles.bukkit.utils;

import java.util.Objects;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class Rank {
	private final int slots;
	private final String name;
	private final String permission;

	public Rank(@NotNull ConfigurationSection config) {
		Validate.notNull(config, "Config cannot be null");

		this.permission = Objects.requireNonNull(config.getString("permission"), "Permission cannot be null");
		this.name = config.getString("name", config.getName());
		this.slots = config.getInt("slots");
		Validate.isTrue(slots > 0, "Slots must be positive");
	}

	public int getMaxSlots() {
		return slots;
	}

	public String getName() {
		return name;
	}

	public String getPermission() {
		return permission;
	}
}
