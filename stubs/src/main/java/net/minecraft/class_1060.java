// Stand-in for the game's texture manager (intermediary class_1060): only what this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Textures by id; nothing is uploaded anywhere. */
public class class_1060 {
    /** Host hook: the registered textures. */
    public final Map<class_2960, class_1044> standinTextures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        standinTextures.put(id, texture);
    }

    public void method_4615(class_2960 id) {
        // Only the map entry goes; unlike the game, the removed texture is not closed.
        standinTextures.remove(id);
    }
}
