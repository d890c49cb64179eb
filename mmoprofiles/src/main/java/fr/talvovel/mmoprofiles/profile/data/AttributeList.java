/*
 * Snapshots a player's attributes as a base value plus modifiers for each attribute, and can write
 * them back to a player or save and reload them as JSON keyed by attribute name. The Player
 * constructor keeps only attributes the player actually has. apply walks every attribute the
 * player has, removes its current modifiers, sets the stored base, or a fixed default when nothing
 * is stored, and then adds back the stored modifiers. getValue computes a final value from the
 * stored data alone, without touching a player.
 */
package fr.talvovel.mmoprofiles.profile.data;

import fr.talvovel.profile.util.Pair;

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

public class AttributeList {
    private final Map<Attribute, AttributeInstanceWrapper> attributes = new HashMap<>();

    public AttributeList() {
    }

    public AttributeList(@NotNull Player player) {
        for (Attribute attribute : Attribute.values()) {
            final @Nullable AttributeInstance att = player.getAttribute(attribute);
            if (att != null)
                attributes.put(attribute, new AttributeInstanceWrapper(att));

        }
    }

    /**
     * Attribute.valueOf throws for any key that is not an enum constant name, so keys must be
     * exactly the attribute.name() strings that toJson writes.
     */
    public AttributeList(@NotNull JsonObject json) {
        for (String key : json.keySet()) {
            attributes.put(Attribute.valueOf(key), new AttributeInstanceWrapper(json.getAsJsonObject(key)));
        }
    }

    public void apply(@NotNull Player player) {
        for (Attribute attribute : Attribute.values()) {
            final @Nullable AttributeInstance att = player.getAttribute(attribute);
            if (att == null)
                continue;

            // Reset old modifiers
            att.getModifiers().forEach(att::removeModifier);

            // Add base value
            final @Nullable AttributeInstanceWrapper wrapper = attributes.get(attribute);
            // An attribute with no stored entry falls back to getDefaultBaseValue, which throws
            // for attributes outside its switch, so apply fails when the player has such an
            // attribute but the snapshot has no entry for it.
            att.setBaseValue(wrapper == null ? getDefaultBaseValue(attribute) : wrapper.base);

            // Add modifiers
            if (wrapper != null)
                wrapper.modifiers.forEach(att::addModifier);
        }
    }

    /**
     * Reads the value a profile attribute is currently
     * giving, factoring in all modifiers
     *
     * @param attribute Inputed attribute
     * @return Current attribute value
     */
    public double getValue(@NotNull Attribute attribute) {
        final @Nullable AttributeInstanceWrapper att = attributes.get(attribute);
        if (att == null) return getDefaultBaseValue(attribute);

        // Start with base value
        double value = att.base;

        // Always addatives first
        for (AttributeModifier modifier : att.modifiers)
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER)
                value += modifier.getAmount();

        // Scalars second
        double scalars = 0;
        for (AttributeModifier modifier : att.modifiers)
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR)
                scalars += modifier.getAmount();

        // Scalar amounts are summed and applied once to the value after additives, while each
        // multiplicative modifier compounds. Example: base 20, ADD_NUMBER 4, ADD_SCALAR 0.5 and
        // 0.25, and MULTIPLY_SCALAR_1 0.1 give 24, then 24 + 24 × 0.75 = 42, then 42 × 1.1 = 46.2.
        value += value * scalars;

        // Multiplicatives lastly
        for (AttributeModifier modifier : att.modifiers)
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1)
                value *= 1 + modifier.getAmount();

        return value;
    }

    /**
     * Builds a new map holding each attribute's base and a new modifier array; the
     * AttributeModifier objects inside the array are the same references as in this list.
     */
    public @NotNull Map<Attribute, Pair<Double, AttributeModifier[]>> map() {
        Map<Attribute, Pair<Double, AttributeModifier[]>> map = new HashMap<>();

        attributes.forEach((attribute, wrapper) -> {
            final AttributeModifier[] modifiers = wrapper.modifiers.toArray(new AttributeModifier[0]);
            map.put(attribute, Pair.of(wrapper.base, modifiers));
        });

        return map;
    }

    public @NotNull JsonElement toJson() {
        JsonObject json = new JsonObject();
        attributes.forEach((attribute, wrapper) -> json.add(attribute.name(), wrapper.toJson()));
        return json;
    }

    /**
     * Holds one attribute's base value and its own modifier list. In JSON the base goes under
     * "Base" and the modifiers under "Modifiers", each converted with MythicLib's Gson.
     */
    public class AttributeInstanceWrapper {
        private final double base;
        private final List<AttributeModifier> modifiers = new ArrayList<>();

        public AttributeInstanceWrapper(@NotNull AttributeInstance instance) {
            this.base = instance.getBaseValue();
            this.modifiers.addAll(instance.getModifiers());
        }

        /**
         * Both keys are required: when one is missing, json.get returns null and the read throws.
         */
        public AttributeInstanceWrapper(@NotNull JsonObject json) {
            this.base = json.get("Base").getAsDouble();
            for (JsonElement element : json.get("Modifiers").getAsJsonArray())
                modifiers.add(MythicLib.plugin.getGson().fromJson(element, AttributeModifier.class));
        }

        public @NotNull JsonObject toJson() {
            final JsonObject json = new JsonObject();
            json.addProperty("Base", base);

            final JsonArray jsonMods = new JsonArray();
            modifiers.forEach(mod -> jsonMods.add(MythicLib.plugin.getGson().toJsonTree(mod)));
            json.add("Modifiers", jsonMods);

            return json;
        }
    }

    /**
     * Defaults used by apply and getValue when no entry is stored. Only the ten attributes listed
     * here are covered, and any other attribute throws a RuntimeException.
     */
    private static double getDefaultBaseValue(Attribute attribute) {
        switch (attribute) {
            case GENERIC_ATTACK_DAMAGE:
                return 1;
            case GENERIC_ATTACK_SPEED:
                return 4;
            case GENERIC_MAX_HEALTH:
                return 20;
            case GENERIC_MOVEMENT_SPEED:
                return 0.1;
            case GENERIC_FOLLOW_RANGE:
                return 32.;
            case GENERIC_LUCK:
            case GENERIC_ARMOR:
            case GENERIC_ARMOR_TOUGHNESS:
            case GENERIC_KNOCKBACK_RESISTANCE:
            case GENERIC_ATTACK_KNOCKBACK:
                return 0.;
            default:
                throw new RuntimeException("Not a player attribute");
        }
    }
}
