// Stand-in for MythicLib's JSON data handler: one file per player, <plugin folder>/userdata/<id>.json.
package io.lumine.mythic.lib.data.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.lumine.mythic.lib.data.SynchronizedDataHandler;
import io.lumine.mythic.lib.data.SynchronizedDataHolder;
import io.lumine.mythic.lib.util.Jsonable;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.logging.Level;

public abstract class JSONSynchronizedDataHandler<H extends SynchronizedDataHolder & Jsonable, O> extends SynchronizedDataHandler<H, O> {
    private final Plugin owningPlugin;
    private final boolean profilePlugin;

    /**
     * @param profilePlugin true for the plugin that provides profiles: files are named by the official id
     */
    public JSONSynchronizedDataHandler(Plugin owningPlugin, boolean profilePlugin) {
        this.owningPlugin = owningPlugin;
        this.profilePlugin = profilePlugin;
    }

    public abstract void loadFromObject(H data, JsonObject object);

    private File getFile(H data) {
        UUID id = profilePlugin ? data.getMMOPlayerData().getOfficialId() : data.getEffectiveId();
        return new File(owningPlugin.getDataFolder(), "userdata/" + id + ".json");
    }

    // A player without a file gets an empty object.
    @Override
    public void loadData(H data) throws IOException {
        File file = getFile(data);
        JsonObject object = new JsonObject();
        if (file.exists())
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                object = JsonParser.parseReader(reader).getAsJsonObject();
            }
        loadFromObject(data, object);
    }

    @Override
    public void saveData(H data, boolean autosave) {
        File file = getFile(data);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), data.toJson().toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            owningPlugin.getLogger().log(Level.SEVERE, "Could not save data of " + data.getUniqueId(), exception);
        }
    }
}
