// Stand-in for Fabric API's ResourceManagerHelper: keeps reload listeners per resource type and the built-in packs.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();
    private static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();

    /** One built-in resource pack registered by a mod. */
    public record BuiltinPack(class_2960 id, ModContainer container, class_2561 displayName, ResourcePackActivationType activationType) {
    }

    private final List<SimpleSynchronousResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        for (SimpleSynchronousResourceReloadListener l : listeners) {
            if (l.getFabricId().equals(listener.getFabricId())) {
                // A repeated id throws here, while Fabric logs a warning and skips the listener.
                throw new IllegalStateException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /**
     * Registers a pack shipped inside the mod as {@code resourcepacks/<id path>/}; false, and nothing registered, when the
     * mod holds no such folder or the id is already taken. The mod's files are on the stand-in's class path.
     */
    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName,
                                                      ResourcePackActivationType activationType) {
        if (ResourceManagerHelper.class.getClassLoader().getResource("resourcepacks/" + id.method_12832()) == null) return false;
        for (BuiltinPack p : BUILTIN_PACKS) if (p.id().equals(id)) return false;
        BUILTIN_PACKS.add(new BuiltinPack(id, container, displayName, activationType));
        return true;
    }

    /** Host's resource reload: calls every listener of this type in registration order. */
    public void standinReload(class_3300 manager) {
        for (SimpleSynchronousResourceReloadListener l : new ArrayList<>(listeners)) l.method_14491(manager);
    }

    public List<SimpleSynchronousResourceReloadListener> standinListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public static List<BuiltinPack> standinBuiltinPacks() {
        return Collections.unmodifiableList(BUILTIN_PACKS);
    }
}
