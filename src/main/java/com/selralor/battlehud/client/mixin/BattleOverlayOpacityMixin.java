/*
 * Scales the opacity ratio reported by Cobblemon's battle overlay by the HUD alpha. The unscaled
 * value is first recorded through BattleOpacityHelper.setCurrent.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.selralor.battlehud.client.hud.BattleOpacityHelper;
import com.selralor.battlehud.client.hud.HudAlpha;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(value = BattleOverlay.class, remap = false)
public abstract class BattleOverlayOpacityMixin {

    // records the stock opacity, then scales it by the HUD alpha
    @Inject(method = "getOpacityRatio", at = @At("RETURN"), cancellable = true, remap = false)
    private void eclipsebattlehud$scaleOpacity(CallbackInfoReturnable<Double> cir) {
        try {
            // Example: a stock ratio of 0.8 with cobblemonScale 0.5 returns 0.4, while setCurrent
            // stores 0.8.
            double raw = cir.getReturnValue();
            BattleOpacityHelper.setCurrent((float) raw);
            cir.setReturnValue(raw * HudAlpha.cobblemonScale());
        } catch (Throwable t) {
            // On a throw the return value stays as it was, so the overlay keeps its unscaled
            // opacity.
            BattleOpacityHelper.logScaleFailureOnce(t);
        }
    }
}
