/*
 * Replaces the drawing of Cobblemon's battle back button with the themed version from
 * BattleChromeSkin whenever shouldSkin allows it. When skinning is off or anything throws, the
 * stock render is left to run.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleBackButton;
import com.selralor.battlehud.client.hud.BattleChromeSkin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleBackButton.class)
public abstract class BattleBackButtonMixin {

    /**
     * Runs before the stock render; require = 0 lets the game keep loading if this injection point
     * cannot be matched.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void eclipsebattlehud$skinnedBack(class_332 context, int mouseX, int mouseY, float delta,
                                              CallbackInfo ci) {
        try {
            if (!BattleChromeSkin.shouldSkin()) return;
            BattleBackButton self = (BattleBackButton) (Object) this;
            BattleChromeSkin.drawBack(context.method_51448(), self.getX(), self.getY(), self.isHovered(mouseX, mouseY));
            // The cancel comes only after drawBack returns, so a throw inside it leaves the stock
            // render to run.
            ci.cancel();
        } catch (Throwable ignored) {
            // theme failure must never kill the back button — fall back to the stock render
        }
    }
}
