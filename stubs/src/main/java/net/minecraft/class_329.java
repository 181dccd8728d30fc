// Stand-in for the game's in-game HUD (intermediary class_329): only what this mod calls.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    /** setOverlayMessage: the action bar line goes to the client's standinActionBar */
    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored; the game cycles such messages' colour.
        class_310.method_1551().standinActionBar.add(message);
    }

    /** The host draws one HUD frame: Fabric's HudRenderCallback listeners paint onto the context. */
    public void standinRender(class_332 context, class_9779 tickCounter) {
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
