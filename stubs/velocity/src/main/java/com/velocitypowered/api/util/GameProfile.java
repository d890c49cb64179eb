// Stand-in for Velocity's GameProfile: immutable id, name and properties forwarded to backend servers.
package com.velocitypowered.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GameProfile {
    private final UUID id;
    private final String name;
    private final List<Property> properties;

    /**
     * Unlike Velocity's, a null id or name is not rejected here.
     */
    public GameProfile(UUID id, String name, List<Property> properties) {
        this.id = id;
        this.name = name;
        this.properties = List.copyOf(properties);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    // Appends (a property of the same name is kept) and returns a new profile.
    public GameProfile addProperty(Property property) {
        List<Property> added = new ArrayList<>(properties);
        added.add(property);
        return new GameProfile(id, name, added);
    }

    public static final class Property {
        private final String name, value, signature;

        public Property(String name, String value, String signature) {
            this.name = name;
            this.value = value;
            this.signature = signature;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getSignature() {
            return signature;
        }
    }
}
