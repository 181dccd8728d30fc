// Stand-in for Fabric API's ScreenMouseEvents: only what this mod uses (per-screen click veto).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    /** Asked before the given screen handles a click; the first false cancels the click. */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, mouseX, mouseY, button) -> {
            for (AllowMouseClick l : listeners) {
                if (!l.allowMouseClick(scr, mouseX, mouseY, button)) return false;
            }
            return true;
        }));
    }

    static void standinForget(class_437 screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }
}
