/*
 * Snapshots a player's attributes as base values plus modifiers and writes them to JSON with
 * "Base" and "Modifiers" keys. It can reapply them to a player or compute an attribute's effective
 * value without a player.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.data;

import fr.talvovel.profiles.data.ProfileAttributable;
import fr.talvovel.profiles.util.Pair;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.gson.JsonArray;
import io.lumine.mythic.lib.gson.JsonElement;
import io.lumine.mythic.lib.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class ProfileAttributableImpl implements ProfileAttributable {
    /**
     * Contains only attributes the player actually had when captured, or keys present in the JSON.
     */
    private final Map<Attribute, AttributeInstanceWrapper> attributes = new HashMap<>();

    public ProfileAttributableImpl() {
    }

    public ProfileAttributableImpl(@NotNull Player player) {
        for (Attribute attribute : Attribute.values()) {
            @Nullable AttributeInstance ins = player.getAttribute(attribute);
            if (ins != null)
                attributes.put(attribute, new AttributeInstanceWrapper(ins));
        }
    }

    /**
     * Keys must be Attribute enum names, or valueOf throws.
     */
    public ProfileAttributableImpl(@NotNull JsonObject object) {
        for (String key : object.keySet())
            attributes.put(Attribute.valueOf(key), new AttributeInstanceWrapper(object.getAsJsonObject(key)));
    }

    /**
     * Attributes missing from the snapshot are reset to the fallback base value with no modifiers.
     * Existing modifiers are cleared first so saved ones do not stack with live ones.
     */
    public void apply(@NotNull Player player) {
        for (Attribute attribute : Attribute.values()) {
            @Nullable AttributeInstance ins = player.getAttribute(attribute);
            if (ins != null) {

                // Remove previous modifiers
                ins.getModifiers().forEach(mod -> ins.removeModifier(mod));

                @Nullable AttributeInstanceWrapper wrapper = attributes.get(attribute);
                ins.setBaseValue(wrapper == null ? getDefaultBaseValue(attribute) : wrapper.base);
                if (wrapper != null)
                    wrapper.modifiers.forEach(mod -> ins.addModifier(mod));
            }
        }
    }

    @Override
    public double getValue(@NotNull Attribute attribute) {
        @Nullable AttributeInstanceWrapper wrapper = attributes.get(attribute);

        if(wrapper == null)
            return getDefaultBaseValue(attribute);

        // Apply modifiers in the order of their operations
        double added = wrapper.base;
        for(AttributeModifier mod : wrapper.modifiers)
            if(mod.getOperation() == AttributeModifier.Operation.ADD_NUMBER)
                added += mod.getAmount();

        double value = added;

        for(AttributeModifier mod : wrapper.modifiers)
            if(mod.getOperation() == AttributeModifier.Operation.ADD_SCALAR)
                value += added * mod.getAmount();

        for(AttributeModifier mod : wrapper.modifiers)
            if(mod.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1)
                value *= 1 + mod.getAmount();

        return value;
    }

    @Deprecated
    @NotNull
    public Map<Attribute, Pair<Double, AttributeModifier[]>> map() {
        Map<Attribute, Pair<Double, AttributeModifier[]>> map = new HashMap<>();

        attributes.forEach((attribute, wrapper) -> {
            AttributeModifier[] array = wrapper.modifiers.toArray(new AttributeModifier[0]);
            map.put(attribute, Pair.of(wrapper.base, array));
        });

        return map;
    }

    @NotNull
    public JsonElement toJson() {
        JsonObject object = new JsonObject();
        attributes.forEach((key, value) -> object.add(key.name(), value.toJson()));
        return object;
    }

    public class AttributeInstanceWrapper {
        private final double base;
        private final List<AttributeModifier> modifiers = new ArrayList<>();

        public AttributeInstanceWrapper(@NotNull AttributeInstance ins) {
            base = ins.getBaseValue();
            modifiers.addAll(ins.getModifiers());
        }

        /**
         * Expects both keys to be present. Modifiers are rebuilt through MythicLib's Gson.
         */
        public AttributeInstanceWrapper(@NotNull JsonObject object) {
            base = object.get("Base").getAsDouble();

            for (JsonElement element : object.get("Modifiers").getAsJsonArray())
                modifiers.add(MythicLib.plugin.getGson().fromJson(element, AttributeModifier.class));
        }

        @NotNull
        public JsonObject toJson() {
            JsonObject object = new JsonObject();
            object.addProperty("Base", base);

            JsonArray array = new JsonArray();
            modifiers.forEach(mod -> array.add(MythicLib.plugin.getGson().toJsonTree(mod)));
            object.add("Modifiers", array);

            return object;
        }
    }

    /**
     * Matched by enum name, so attributes without a listed case fall back to 0.
     */
    private static double getDefaultBaseValue(Attribute attribute) {
        switch(attribute.name()) {
            case "GENERIC_ATTACK_DAMAGE":
                return 1;

            case "GENERIC_ATTACK_SPEED":
                return 4;

            case "GENERIC_MAX_HEALTH":
                return 20;

            case "GENERIC_MOVEMENT_SPEED":
                return 0.1;

            case "GENERIC_FOLLOW_RANGE":
                return 32;

            default:
                return 0;
        }
    }
}
