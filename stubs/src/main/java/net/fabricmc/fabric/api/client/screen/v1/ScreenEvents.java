// Stand-in for Fabric API's ScreenEvents: only what this mod uses (global init events, per-screen render/remove).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {
    }

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();
    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    /**
     * Fired when a screen is (re)initialised, before its own init. As in the game, a screen's own
     * events (render, remove, mouse, keyboard) start empty again on every init.
     */
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        AFTER_RENDER.remove(screen);
        REMOVE.remove(screen);
        ScreenMouseEvents.standinForget(screen);
        ScreenKeyboardEvents.standinForget(screen);
        Screens.standinForget(screen);
        for (BeforeInit l : listeners) l.beforeInit(client, screen, scaledWidth, scaledHeight);
    });

    /** Fired after a screen's own init. */
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit l : listeners) l.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    /** Fired after the given screen has rendered. */
    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (scr, drawContext, mouseX, mouseY, tickDelta) -> {
            for (AfterRender l : listeners) l.afterRender(scr, drawContext, mouseX, mouseY, tickDelta);
        }));
    }

    /** Fired when the given screen is closed or replaced. */
    public static Event<Remove> remove(class_437 screen) {
        return REMOVE.computeIfAbsent(screen, s -> new Event<>(listeners -> scr -> {
            for (Remove l : listeners) l.onRemove(scr);
        }));
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
