package fr.talvovel.mmoprofiles.bukkit.utils.message;

import io.lumine.mythic.lib.UtilityMethods;

import org.apache.commons.lang.Validate;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A sound read from a message section: name, vol and pitch (both default to 1).
 */
public class SoundReader {
    private final Sound sound;
    private final float volume, pitch;

    public SoundReader(ConfigurationSection config) {
        Validate.notNull(config.getString("name"), "Sound name cannot be null");
        // An unknown name throws IllegalArgumentException, which Message.update's caller reports.
        sound = Sound.valueOf(UtilityMethods.enumName(config.getString("name")));
        volume = (float) config.getDouble("vol", 1);
        pitch = (float) config.getDouble("pitch", 1);
    }

    public Sound getSound() {
        return sound;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public void play(Player player) {
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
