/*
 * Routes left-button mouse input on the battle screen to the HUD's draggable pieces before
 * Cobblemon sees it. A press is offered in a fixed order to the window state, then the battle
 * log's chrome, then the party roster. The first one that accepts it starts a gesture and swallows
 * the click. Drags feed the running gestures and releases end them, with gesture state held in
 * BattleLogWidget, BattleWindowState and PartyRosterRenderer.
 */
package com.selralor.battlehud.client.mixin;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.selralor.battlehud.client.config.BattleHudClientConfigs;
import com.selralor.battlehud.client.hud.BattleLogWidget;
import com.selralor.battlehud.client.hud.BattleWindowState;
import com.selralor.battlehud.client.hud.CustomBattleTileRenderer;
import com.selralor.battlehud.client.hud.PartyRosterRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(BattleGUI.class)
public abstract class BattleGuiMouseDragMixin {

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 0)
    private void eclipsebattlehud$logScrollClick(double mouseX, double mouseY, int button,
                                                 CallbackInfoReturnable<Boolean> cir) {
        try {
            // Only button 0 is handled here; every other button goes straight to Cobblemon.
            if (button != 0) return;
            // an open selection takes the click first
            if (BattleLogWidget.yieldsToSelection((BattleGUI) (Object) this)) return;
            // Coordinates are truncated to whole pixels, so a click at 10.7 is tested as 10.
            int mx = (int) mouseX;
            int my = (int) mouseY;
            // only swallow the click when the window state handled it, so every other click
            // still reaches Cobblemon's own handling
            if (BattleHudClientConfigs.INSTANCE.getCfg().getEnabled()
                    && CustomBattleTileRenderer.shouldTakeover() && BattleWindowState.INSTANCE.handleClick(mx, my)) {
                // Returning true marks the click as handled and skips the stock handler.
                cir.setReturnValue(true);
                return;
            }
            // Each log check below ends the method on a hit, so earlier checks win where regions
            // overlap.
            if (BattleHudClientConfigs.INSTANCE.getCfg().getBattleLog()) {
                // check the resize handles before the header so the header can't take their
                // clicks; bottom-right takes priority over top-right
                if (BattleLogWidget.INSTANCE.isOverResizeCorner(mx, my)) {
                    BattleLogWidget.INSTANCE.beginResize(mx, my);
                    cir.setReturnValue(true);
                    return;
                }
                if (BattleLogWidget.INSTANCE.isOverResizeTopRight(mx, my)) {
                    BattleLogWidget.INSTANCE.beginResizeTopRight(mx, my);
                    cir.setReturnValue(true);
                    return;
                }
                // A press on the thumb starts a drag that updateThumbDrag follows by vertical
                // position only.
                if (BattleLogWidget.INSTANCE.isOverThumb(mx, my)) {
                    BattleLogWidget.INSTANCE.beginThumbDrag(my);
                    cir.setReturnValue(true);
                    return;
                }
                if (BattleLogWidget.INSTANCE.handleSwatchClick(mx, my)) {
                    cir.setReturnValue(true);
                    return;
                }
                if (BattleLogWidget.INSTANCE.isOverHeader(mx, my)) {
                    BattleLogWidget.INSTANCE.beginMove(mx, my);
                    cir.setReturnValue(true);
                    return;
                }
                // When pageOnTrackClick accepts the press, it is consumed like the others instead
                // of starting a drag.
                if (BattleLogWidget.INSTANCE.pageOnTrackClick(mx, my)) {
                    cir.setReturnValue(true);
                    return;
                }
            }
            // party roster: grab-to-move
            if (BattleHudClientConfigs.INSTANCE.getCfg().getPartyRosters()
                    && PartyRosterRenderer.INSTANCE.beginMoveIfOver(mx, my)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
            // never break Cobblemon's click handling
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true, require = 0)
    private void eclipsebattlehud$logScrollDrag(double mouseX, double mouseY, int button,
                                                double deltaX, double deltaY,
                                                CallbackInfoReturnable<Boolean> cir) {
        try {
            // Drags with other buttons pass through untouched.
            if (button != 0) return;
            int mx = (int) mouseX;
            int my = (int) mouseY;
            // All three log updates run on every left drag while the log is on; which gesture
            // actually moves depends on state set by the begin calls in the click handler.
            if (BattleHudClientConfigs.INSTANCE.getCfg().getBattleLog()) {
                BattleLogWidget.INSTANCE.updateResize(mx, my);
                BattleLogWidget.INSTANCE.updateMove(mx, my);
                BattleLogWidget.INSTANCE.updateThumbDrag(my);
            }
            // The roster update runs even when the partyRosters option is off.
            PartyRosterRenderer.INSTANCE.updateMove(mx, my);
            // The drag is swallowed only while a log or roster gesture is in progress, so ordinary
            // drags still reach Cobblemon.
            if (BattleLogWidget.INSTANCE.isInteractingWithChrome() || PartyRosterRenderer.INSTANCE.isDragging())
                cir.setReturnValue(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Not cancellable, so the release always reaches Cobblemon after these calls.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"), require = 0)
    private void eclipsebattlehud$logScrollRelease(double mouseX, double mouseY, int button,
                                                   CallbackInfoReturnable<Boolean> cir) {
        try {
            // Every end call runs on a left release whatever the config says, so a gesture begun
            // before an option was switched off still ends.
            if (button == 0) {
                BattleLogWidget.INSTANCE.endResize();
                BattleLogWidget.INSTANCE.endMove();
                BattleLogWidget.INSTANCE.endThumbDrag();
                PartyRosterRenderer.INSTANCE.endMove();
            }
        } catch (Throwable ignored) {
        }
    }
}
