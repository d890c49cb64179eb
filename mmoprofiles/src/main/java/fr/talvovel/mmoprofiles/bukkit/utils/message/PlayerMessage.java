/*
 * Prepares one send of a Message. It copies the message's lines, replaces placeholders from
 * key/value argument pairs and translates & colour codes. The result is then sent line by line to
 * a sender, or joined into one string.
 */
package fr.talvovel.mmoprofiles.bukkit.utils.message;

import java.util.Collection;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerMessage {

    private final Message message;
    private final List<String> format;

    public PlayerMessage(Message message) {
        this.message = message;
        this.format = message.getCached();
    }

    /**
     * Rewrites the copied lines in place and returns this, so format and send can be chained.
     */
    public PlayerMessage format(Object... arguments) {
        for (int i = 0; i < format.size(); i++)
            format.set(i, apply(format.get(i), arguments));
        return this;
    }

    private String apply(String text, Object... args) {
        // Arguments must come in key/value pairs. For example, format("name", "Bob") turns {name}
        // into Bob in every line.
        for (int j = 0; j < args.length; j += 2)
            text = text.replace("{" + args[j] + "}", args[j + 1].toString());
        // Colour translation runs after substitution, so & codes inside argument values are
        // translated too.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String getAsString() {
        StringBuilder builder = new StringBuilder();
        // A newline goes only between lines, so ["a", "b"] gives "a\nb" with no trailing newline.
        boolean jumpLine = false;

        for (String line : format) {
            if (jumpLine)
                builder.append("\n");

            builder.append(line);
            jumpLine = true;
        }

        return builder.toString();
    }

    public void send(Collection<? extends Player> collection) {
        collection.forEach(this::send);
    }

    public void send(CommandSender player) {
        // An empty format sends nothing, not even the sound.
        if (format.isEmpty())
            return;

        // Only Player senders hear the sound; other senders, such as the console, get the text
        // alone.
        if (message.hasSound() && player instanceof Player)
            message.getSound().play((Player) player);

        format.forEach(player::sendMessage);
    }
}
