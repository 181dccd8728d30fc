/*
 * Drops the battle overlay's own call that draws the message pane while the battleLog option is
 * on. With the option off, the pane is drawn with the same arguments it would have received.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;
import com.selralor.battlehud.client.config.BattleHudClientConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(BattleOverlay.class)
public abstract class BattleOverlayMessagePaneMixin {

    /**
     * The redirect replaces only the pane's render call inside BattleOverlay.render, not other
     * code that draws the pane.
     */
    @Redirect(method = "render",
            at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/gui/battle/widgets/BattleMessagePane;render(Lnet/minecraft/client/gui/DrawContext;IIF)V"))
    private void eclipsebattlehud$skipStockMessagePane(BattleMessagePane self, class_332 context, int mouseX, int mouseY, float delta) {
        if (!BattleHudClientConfigs.INSTANCE.getCfg().getBattleLog()) {
            self.method_25394(context, mouseX, mouseY, delta);
        }
    }
}
