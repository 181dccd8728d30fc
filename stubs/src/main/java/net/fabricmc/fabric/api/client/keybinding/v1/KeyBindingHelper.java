// Stand-in for Fabric API's KeyBindingHelper: only what this mod calls, plus the list the host presses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    private static final List<class_304> REGISTERED = new ArrayList<>();

    /** Registers a key binding; a second binding with the same translation key throws. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : REGISTERED) {
            if (existing.standinTranslationKey().equals(keyBinding.standinTranslationKey())) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.standinTranslationKey());
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** The key or mouse button the binding is bound to now. */
    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.standinBoundKey();
    }

    /** The bindings registered so far, in order (the host presses them). */
    public static List<class_304> standinKeyBindings() {
        return Collections.unmodifiableList(REGISTERED);
    }

    /** The registered binding with this translation key, or null. */
    public static class_304 standinKeyBinding(String translationKey) {
        for (class_304 k : REGISTERED) if (k.standinTranslationKey().equals(translationKey)) return k;
        return null;
    }
}
