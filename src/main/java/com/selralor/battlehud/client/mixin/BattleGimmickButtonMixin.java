/*
 * Swaps the drawing of Cobblemon's gimmick button for the themed version from BattleChromeSkin,
 * chosen by the button's own texture. The stock render is kept when skinning is off, when
 * drawGimmick declines, or when anything throws.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGimmickButton;
import com.selralor.battlehud.client.hud.BattleChromeSkin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = BattleGimmickButton.class, remap = false)
public abstract class BattleGimmickButtonMixin {

    @Shadow(remap = false) @Final private String texture;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void eclipsebattlehud$skinnedGimmick(class_4587 matrices, int mouseX, int mouseY, float delta,
                                                 CallbackInfo ci) {
        try {
            if (!BattleChromeSkin.shouldSkin()) return;
            BattleGimmickButton self = (BattleGimmickButton) (Object) this;
            // The button counts as active while toggled on or under the mouse, so a toggled button
            // stays lit after the mouse leaves.
            boolean active = self.getToggled() || self.isHovered(mouseX, mouseY);
            if (BattleChromeSkin.drawGimmick(matrices, this.texture, self.getX(), self.getY(), active)) {
                ci.cancel();
            }
            // drawGimmick false: leave the stock render
        } catch (Throwable ignored) {
            // theme failure must never kill the gimmick button — fall back to the stock render
        }
    }
}
