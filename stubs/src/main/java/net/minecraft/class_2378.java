// Stand-in for the game's registry (intermediary class_2378): only what this mod calls.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    /** Id whose entry stands for every unknown id (a defaulted registry); null for a plain one. */
    private final class_2960 defaultId;

    public class_2378(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** Registers entry under id and returns it; another entry under a taken id throws. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            V old = registry.byId.get(id);
            if (old != null && old != entry) throw new IllegalStateException("Duplicate registration for " + id);
            // Registering always succeeds here for a new id because this registry is never frozen,
            // while the game's registries throw once they are frozen.
            registry.byId.put(id, entry);
            registry.idOf.put(entry, id);
        }
        return entry;
    }

    /** The entry under id; the default entry (or null in a plain registry) when it is unknown. */
    public synchronized T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        if (value == null && defaultId != null) value = byId.get(defaultId);
        return value;
    }

    /** The id an entry was registered under; the default id (or null) for an unregistered one. */
    public synchronized class_2960 method_10221(T value) {
        class_2960 id = idOf.get(value);
        return id != null ? id : defaultId;
    }
}
