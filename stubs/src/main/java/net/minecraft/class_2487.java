// Stand-in for the game's NBT compound (intermediary class_2487): only what this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** The float stored under key; 0 when it is missing or not a number. */
    public float method_10583(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0f;
    }

    /** Host hook: store a number under key. */
    public void standinPutFloat(String key, float value) {
        values.put(key, value);
    }
}
