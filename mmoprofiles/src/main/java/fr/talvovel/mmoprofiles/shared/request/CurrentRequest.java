package fr.talvovel.mmoprofiles.shared.request;

import org.jetbrains.annotations.NotNull;

/**
 * The request the proxy is carrying out for a player, with the server it came from.
 */
public class CurrentRequest {
    private final ProxyRequest request;
    private final String originalServer;

    public CurrentRequest(@NotNull ProxyRequest request, @NotNull String originalServer) {
        this.request = request;
        this.originalServer = originalServer;
    }

    @NotNull
    public ProxyRequest getRequest() {
        return request;
    }

    /**
     * @return the name of the server that sent the request
     */
    @NotNull
    public String getOriginalServer() {
        return originalServer;
    }
}
