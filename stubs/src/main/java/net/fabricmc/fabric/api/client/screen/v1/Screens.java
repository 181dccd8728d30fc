// Stand-in for Fabric API's Screens helper: only what this mod calls (the buttons added to a screen).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    private static final Map<class_437, List<class_339>> BUTTONS = new WeakHashMap<>();

    /**
     * The live list of extra buttons on a screen: what is added is drawn and clicked with the screen,
     * what is removed is gone. A screen starts with an empty list again on each init.
     */
    public static List<class_339> getButtons(class_437 screen) {
        return BUTTONS.computeIfAbsent(screen, s -> new ArrayList<>());
    }

    static void standinForget(class_437 screen) {
        BUTTONS.remove(screen);
    }
}
