// Stand-in for the Bukkit API: an attribute modifier. Plain fields: it is stored with Gson by reflection.
package org.bukkit.attribute;

import java.util.Objects;
import java.util.UUID;

public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        // There are no null checks here, unlike Bukkit, which rejects a null UUID or operation.
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttributeModifier)) return false;
        AttributeModifier m = (AttributeModifier) o;
        return uuid.equals(m.uuid) && Objects.equals(name, m.name) && amount == m.amount && operation == m.operation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, amount, operation);
    }

    @Override
    public String toString() {
        return "AttributeModifier{uuid=" + uuid + ", name=" + name + ", operation=" + operation + ", amount=" + amount + "}";
    }

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
