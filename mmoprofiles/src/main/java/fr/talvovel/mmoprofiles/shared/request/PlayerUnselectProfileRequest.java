package fr.talvovel.mmoprofiles.shared.request;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the proxy to forget the profile the player chose.
 */
public class PlayerUnselectProfileRequest extends ProxyRequest {
    static final String KIND = "UnselectProfile";

    public PlayerUnselectProfileRequest(@NotNull UUID playerId) {
        super(playerId);
    }

    @NotNull
    @Override
    protected String getKind() {
        return KIND;
    }
}
