// Stand-in for the Bukkit API: one attribute of an entity (a concrete class here): base value and modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.base = defaultValue;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }

    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier present : modifiers)
            if (present.getUniqueId().equals(modifier.getUniqueId()))
                throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.removeIf(present -> present.getUniqueId().equals(modifier.getUniqueId()));
    }

    /** Minecraft's order: base plus additions, then each scalar on that sum, then each multiplier compounding. */
    public double getValue() {
        double sum = base;
        for (AttributeModifier mod : modifiers)
            if (mod.getOperation() == AttributeModifier.Operation.ADD_NUMBER)
                sum += mod.getAmount();
        double value = sum;
        for (AttributeModifier mod : modifiers)
            if (mod.getOperation() == AttributeModifier.Operation.ADD_SCALAR)
                value += sum * mod.getAmount();
        for (AttributeModifier mod : modifiers)
            if (mod.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1)
                value *= 1 + mod.getAmount();
        // Returned as computed, unlike Minecraft, which clamps the result to the attribute's
        // allowed range.
        return value;
    }
}
