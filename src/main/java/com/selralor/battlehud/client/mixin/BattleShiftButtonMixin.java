/*
 * Draws Cobblemon's battle shift button with the themed art from BattleChromeSkin whenever
 * shouldSkin allows it. When skinning is off or anything throws, the stock render runs.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleShiftButton;
import com.selralor.battlehud.client.hud.BattleChromeSkin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = BattleShiftButton.class, remap = false)
public abstract class BattleShiftButtonMixin {

    /**
     * With require = 0, loading continues even if render cannot be matched.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void eclipsebattlehud$skinnedShift(class_332 context, int mouseX, int mouseY, float delta,
                                               CallbackInfo ci) {
        try {
            if (!BattleChromeSkin.shouldSkin()) return;
            BattleShiftButton self = (BattleShiftButton) (Object) this;
            BattleChromeSkin.drawShift(context.method_51448(), self.getX(), self.getY(),
                    self.isHovered(mouseX, mouseY));
            // Unlike the gimmick button, the cancel here does not depend on what drawShift
            // returns; it happens whenever drawShift does not throw.
            ci.cancel();
        } catch (Throwable ignored) {
            // theme failure must never kill the shift button — fall back to the stock render
        }
    }
}
