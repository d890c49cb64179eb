// Stand-in for Velocity's EventManager: @Subscribe methods called in PostOrder, on the caller's thread.
package com.velocitypowered.api.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("EventManager");
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored here, while Velocity throws when it is not a loaded plugin.
     */
    public void register(Object plugin, Object listener) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, subscribe.order()));
        }
        // Stable sort: equal orders keep their registration order.
        handlers.sort(Comparator.comparing(Handler::order));
    }

    public <E> CompletableFuture<E> fire(E event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException exception) {
                LOGGER.error("Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Velocity completes this future later, on its own executor, not before returning.
        return CompletableFuture.completedFuture(event);
    }

    private record Handler(Object listener, Method method, PostOrder order) {
    }
}
