// Stand-in for Velocity's PluginMessageEvent: a plugin message passing through the proxy.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

public class PluginMessageEvent implements ResultedEvent<PluginMessageEvent.ForwardResult> {
    private final ChannelMessageSource source;
    private final MinecraftChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

    /**
     * Velocity's event also takes and reports a target, the side the message is bound for; this
     * one keeps only the source.
     */
    public PluginMessageEvent(ChannelMessageSource source, MinecraftChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.identifier = identifier;
        this.data = data;
    }

    public ChannelMessageSource getSource() {
        return source;
    }

    public MinecraftChannelIdentifier getIdentifier() {
        return identifier;
    }

    public byte[] getData() {
        return data.clone();
    }

    @Override
    public ForwardResult getResult() {
        return result;
    }

    @Override
    public void setResult(ForwardResult result) {
        this.result = result;
    }

    public static final class ForwardResult implements ResultedEvent.Result {
        private static final ForwardResult FORWARD = new ForwardResult(true), HANDLED = new ForwardResult(false);
        private final boolean forward;

        private ForwardResult(boolean forward) {
            this.forward = forward;
        }

        public static ForwardResult forward() {
            return FORWARD;
        }

        public static ForwardResult handled() {
            return HANDLED;
        }

        @Override
        public boolean isAllowed() {
            return forward;
        }
    }
}
