// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: only what this mod uses.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1299;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_5617;

@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    /** The host fires this once per living-entity renderer it builds, with a helper that keeps the added features. */
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners -> (type, renderer, helper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback l : listeners) l.registerRenderers(type, renderer, helper, context);
    });

    void registerRenderers(class_1299<?> entityType, class_3883<?, ?> entityRenderer, RegistrationHelper registrationHelper,
                           class_5617.class_5618 context);

    /** Collects the feature renderers the listeners add to one renderer. */
    final class RegistrationHelper {
        public final List<class_3887<?, ?>> standinFeatures = new ArrayList<>();

        public void register(class_3887<?, ?> featureRenderer) {
            standinFeatures.add(featureRenderer);
        }
    }
}
