// Stand-in for the game's player renderer (intermediary class_1007): only what this mod calls. It holds a
// player model and the feature renderers added to it, and runs them when the host renders a player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1007<T extends class_742> extends class_897<T> implements class_3883<class_742, class_591<class_742>> {
    private final class_591<class_742> model;
    public final List<class_3887<class_742, class_591<class_742>>> standinFeatures = new ArrayList<>();

    public class_1007(class_591<class_742> model) {
        this.model = model;
    }

    @Override
    public class_591<class_742> standinModel() {
        return model;
    }

    /** The host renders a player: every feature renderer draws in order. */
    public void standinRender(class_742 player, class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta,
                              float animationProgress, float headYaw, float headPitch) {
        for (class_3887<class_742, class_591<class_742>> feature : standinFeatures) {
            // The game passes the player's limb swing angle and distance in these two arguments;
            // this stub always passes 0, as if the player stood still.
            feature.method_4199(matrices, vertexConsumers, light, player, 0f, 0f, tickDelta, animationProgress, headYaw, headPitch);
        }
    }
}
