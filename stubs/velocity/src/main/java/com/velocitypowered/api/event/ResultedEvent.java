// Stand-in for Velocity's ResultedEvent: an event whose result decides what the proxy does next.
package com.velocitypowered.api.event;

public interface ResultedEvent<R extends ResultedEvent.Result> {
    R getResult();

    void setResult(R result);

    interface Result {
        boolean isAllowed();
    }

    final class ComponentResult implements Result {
        private static final ComponentResult ALLOWED = new ComponentResult(true);
        private final boolean allowed;

        private ComponentResult(boolean allowed) {
            this.allowed = allowed;
        }

        public static ComponentResult allowed() {
            return ALLOWED;
        }

        @Override
        public boolean isAllowed() {
            return allowed;
        }
    }
}
