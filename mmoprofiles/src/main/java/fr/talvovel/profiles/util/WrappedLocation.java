package fr.talvovel.profiles.util;

import org.jetbrains.annotations.Nullable;

/**
 * A location kept by its world name, so it can be stored
 * while the world is not loaded
 */
public class WrappedLocation {
    @Nullable
    private final String worldName;
    private final double x, y, z;
    private final float yaw, pitch;

    public WrappedLocation(@Nullable String worldName, double x, double y, double z, float yaw, float pitch) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Nullable
    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
