// Stand-in for Fabric API's ScreenKeyboardEvents: only what this mod uses (per-screen key veto).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    /** Asked before the given screen handles a key press; the first false cancels the press. */
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, key, scancode, modifiers) -> {
            for (AllowKeyPress l : listeners) {
                if (!l.allowKeyPress(scr, key, scancode, modifiers)) return false;
            }
            return true;
        }));
    }

    static void standinForget(class_437 screen) {
        ALLOW_KEY_PRESS.remove(screen);
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
