/*
 * Adds a pass at the end of each battle screen render that hands the screen and the mouse position
 * to BattleHudTooltips.renderForGui.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.selralor.battlehud.client.hud.BattleHudTooltips;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleGUI.class)
public abstract class BattleGuiTooltipMixin {

    /**
     * TAIL runs after the stock render has drawn, so whatever renderForGui draws lands on top of
     * it.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void eclipsebattlehud$moveTooltip(class_332 context, int mouseX, int mouseY,
                                              float delta, CallbackInfo ci) {
        try {
            BattleHudTooltips.renderForGui((BattleGUI) (Object) this, context, mouseX, mouseY);
        } catch (Throwable ignored) {
            // a crashing tooltip pass must never break the HUD render
        }
    }
}
