/*
 * Hides Cobblemon's battle message pane whenever the battleLog option is on and lets it draw
 * normally when the option is off.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;
import com.selralor.battlehud.client.config.BattleHudClientConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(BattleMessagePane.class)
public abstract class BattleMessagePaneSuppressMixin {

    /**
     * Cancelling at HEAD skips the whole stock renderWidget body; the option is read on each call,
     * so toggling it takes effect on the next draw.
     */
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void eclipsebattlehud$suppress(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (BattleHudClientConfigs.INSTANCE.getCfg().getBattleLog()) {
            ci.cancel();
        }
    }
}
