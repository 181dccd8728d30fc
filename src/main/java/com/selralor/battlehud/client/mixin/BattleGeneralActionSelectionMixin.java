/*
 * Extends Cobblemon's main battle action menu in two ways. A raid cheer tile is added once the
 * menu is built. When the instantEscape option is on, a left click on the run tile can be answered
 * by BattleHudInstantEscape instead of the stock handler. Both hooks swallow any throw, so the
 * stock menu keeps working.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile;
import com.selralor.battlehud.client.config.BattleHudClientConfigs;
import com.selralor.battlehud.client.hud.BattleHudInstantEscape;
import com.selralor.core.client.RaidCheerUi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(value = BattleGeneralActionSelection.class, remap = false)
public abstract class BattleGeneralActionSelectionMixin {

    /**
     * TAIL runs after the constructor body has finished, so addCheerTile receives a fully built
     * menu.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void eclipsebattlehud$addRaidCheerTile(BattleGUI battleGUI, SingleActionRequest request, CallbackInfo ci) {
        try {
            RaidCheerUi.addCheerTile((BattleGeneralActionSelection) (Object) this);
        } catch (Throwable ignored) {
            // never break Cobblemon's main battle action menu
        }
    }

    /**
     * Runs before the stock click handler; setting a return value skips that handler and reports
     * the click as handled.
     */
    @Inject(method = "mousePrimaryClicked", at = @At("HEAD"), cancellable = true)
    private void eclipsebattlehud$instantEscape(double mouseX, double mouseY,
                                                CallbackInfoReturnable<Boolean> cir) {
        try {
            if (!BattleHudClientConfigs.INSTANCE.getCfg().getInstantEscape()) return;
            BattleGeneralActionSelection self = (BattleGeneralActionSelection) (Object) this;
            // find the tile the click lands on
            for (BattleOptionTile tile : self.getTiles()) {
                if (tile.isHovered(mouseX, mouseY)) {
                    // Tiles are matched by reference against the run resource; if tryEscape
                    // returns false, the click falls through to the stock handler.
                    if (tile.getResource() == BattleGUI.Companion.getRunResource()) {
                        if (BattleHudInstantEscape.tryEscape()) cir.setReturnValue(true);
                    }
                    // Only the first hovered tile is considered, and a hovered tile other than run
                    // leaves the click to Cobblemon.
                    return;
                }
            }
        } catch (Throwable ignored) {
            // never break Cobblemon's click handling
        }
    }
}
