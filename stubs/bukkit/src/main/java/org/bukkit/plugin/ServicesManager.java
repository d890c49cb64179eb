// Stand-in for the Bukkit API: service providers by service class, highest priority first.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, s -> new ArrayList<>());
        // Bukkit fires a ServiceRegisterEvent here; this stub fires none.
        list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        list.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> list = new ArrayList<>();
        providers.getOrDefault(service, List.of()).forEach(r -> list.add((RegisteredServiceProvider<T>) r));
        return list;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<T>> list = getRegistrations(service);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    public synchronized void unregisterAll(Plugin plugin) {
        // Bukkit fires a ServiceUnregisterEvent for each removed provider; this stub fires none.
        providers.values().forEach(list -> list.removeIf(r -> r.getPlugin() == plugin));
    }
}
