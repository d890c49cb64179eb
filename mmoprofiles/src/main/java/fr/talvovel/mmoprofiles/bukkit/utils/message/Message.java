/*
 * Holds the default chat lines for each constant, with an optional sound. update replaces both
 * from a configuration section, looked up under the key that getPath derives. format copies the
 * current lines into a new PlayerMessage and fills in the placeholders, so later sends see any
 * reloaded text.
 */
package fr.talvovel.mmoprofiles.bukkit.utils.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;

public enum Message {
    TOO_MUCH_PROFILES("&cYou reached the profile number limit."),
    PROFILE_WITH_SAME_NAME("&cYou already have a profile with the same name."),
    SET_PROFILE_NAME_ASK("&ePlease type your desired profile name. Type 'cancel' to abort.")
    ;

    private List<String> message;
    private SoundReader sound;

    Message(String... text) {
        // Constants given only text get a null sound, so hasSound returns false until update reads
        // a sound section.
        this(null, text);
    }

    Message(SoundReader sound, String... text) {
        this.message = Arrays.asList(text);
        this.sound = sound;
    }

    /**
     * Get the config path of the message,
     * it is a lowercased version of the message name
     * with underscores replaced by dashes
     */
    public String getPath() {
        // For example, SET_PROFILE_NAME_ASK becomes set-profile-name-ask.
        return name().toLowerCase().replace("_", "-");
    }

    /**
     * @return a copy of the cached format of this message
     */
    public List<String> getCached() {
        // The copy matters because PlayerMessage.format overwrites lines with set, which would
        // otherwise change the stored template for every later send.
        return new ArrayList<>(message);
    }

    public SoundReader getSound() {
        return sound;
    }

    public boolean hasSound() {
        return sound != null;
    }

    public PlayerMessage format(Object... arguments) {
        return new PlayerMessage(this).format(arguments);
    }

    public void update(ConfigurationSection section) {
        this.message = section.getStringList("format");
        Validate.notNull(this.message, "Could not read message format");
        // The sound is reset to null when the section has no sound key, so a sound loaded earlier
        // does not linger after a reload.
        this.sound = section.contains("sound") ? new SoundReader(section.getConfigurationSection("sound")) : null;
    }
}
