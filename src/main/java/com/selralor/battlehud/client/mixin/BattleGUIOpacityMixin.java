/*
 * Copies the battle screen's opacity into BattleOpacityHelper whenever BattleGUI.setOpacity
 * finishes, so other HUD code can read the current fade value.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.selralor.battlehud.client.hud.BattleOpacityHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleGUI.class)
public abstract class BattleGUIOpacityMixin {

    /**
     * TAIL runs this after setOpacity's own body; remap is off because the target method belongs
     * to the mod, not to the mapped game code.
     */
    @Inject(method = "setOpacity", at = @At("TAIL"), remap = false)
    private void eclipsebattlehud$captureOpacity(float opacity, CallbackInfo ci) {
        BattleOpacityHelper.setCurrent(opacity);
    }
}
