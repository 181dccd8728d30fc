// Stand-in for the game's entity data tracker (intermediary class_2945): only what this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new ConcurrentHashMap<>();

    /** The value under key; throws when the entity tracks no such value. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("No tracked value for " + key);
        return (T) values.get(key);
    }

    /** Host hook: sets the value under key. */
    public <T> void standinSet(class_2940<T> key, T value) {
        values.put(key, value);
    }
}
