// Stand-in for the game's resource manager (intermediary class_3300): only what this mod calls.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resources by id: those the host puts in, else assets/&lt;namespace&gt;/&lt;path&gt; on the class path.
 */
public class class_3300 {
    private final Map<class_2960, byte[]> added = new ConcurrentHashMap<>();

    /** The resource with this id; throws FileNotFoundException when there is none. */
    public class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        byte[] bytes = added.get(id);
        if (bytes != null) return new class_3298(bytes);
        // The game finds resources in its loaded resource packs; this stub only checks what was
        // put in and then the class path.
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_3300.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in != null) return new class_3298(in.readAllBytes());
        } catch (IOException e) {
            throw new FileNotFoundException(id + ": " + e.getMessage());
        }
        throw new FileNotFoundException(id.toString());
    }

    /** Host hook: adds (or replaces) a resource. */
    public void standinPut(class_2960 id, byte[] bytes) {
        added.put(id, bytes.clone());
    }
}
