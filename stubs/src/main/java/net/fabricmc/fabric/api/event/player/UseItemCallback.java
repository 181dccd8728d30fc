// Stand-in for Fabric API's UseItemCallback: only what this mod uses.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

@FunctionalInterface
public interface UseItemCallback {
    /** The first listener result that is not a pass wins; when all pass, the last pass is returned (null with no listener). */
    Event<UseItemCallback> EVENT = new Event<>(listeners -> (player, world, hand) -> {
        class_1271<class_1799> result = null;
        for (UseItemCallback l : listeners) {
            result = l.interact(player, world, hand);
            if (result != null && !result.standinIsPass()) return result;
        }
        // With no listener this stub gives null, while Fabric returns a pass holding an empty
        // stack.
        return result;
    });

    class_1271<class_1799> interact(class_1657 player, class_1937 world, class_1268 hand);
}
