// Stand-in for the game's key binding (intermediary class_304): only what this mod calls.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

public class class_304 {
    private final String translationKey;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private volatile class_3675.class_306 boundKey;
    private volatile boolean pressed;
    private final AtomicInteger timesPressed = new AtomicInteger();

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        // A code of -1 gives field_16237 here whatever the type, while the game always has the
        // given type build the key.
        this.defaultKey = code == -1 ? class_3675.field_16237 : type.method_1447(code);
        this.boundKey = defaultKey;
    }

    /** Takes one queued press; false when none is left. */
    public boolean method_1436() {
        return timesPressed.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
    }

    /** Whether the key is held down now. */
    public boolean method_1434() {
        return pressed;
    }

    /** Host hook: one press and release (queues one press). */
    public void standinPress() {
        timesPressed.incrementAndGet();
    }

    /** Host hook: holds (true, also queueing a press) or releases (false) the key. */
    public void standinSetPressed(boolean down) {
        if (down && !pressed) timesPressed.incrementAndGet();
        pressed = down;
    }

    /** Host hook: the translation key it was made with. */
    public String standinTranslationKey() {
        return translationKey;
    }

    /** Host hook: the category translation key. */
    public String standinCategory() {
        return category;
    }

    /** Host hook: the default key. */
    public class_3675.class_306 standinDefaultKey() {
        return defaultKey;
    }

    /** Host hook: the key it is bound to now. */
    public class_3675.class_306 standinBoundKey() {
        return boundKey;
    }

    /** Host hook: rebinds it. */
    public void standinSetBoundKey(class_3675.class_306 key) {
        boundKey = key;
    }

    @Override
    public String toString() {
        return "KeyBinding[" + translationKey + " = " + boundKey.method_1441() + "]";
    }
}
