/*
 * Records which gimmick a move uses when the player clicks a target tile in battle. It reads the
 * tile's move response and, when it carries a non-empty gimmick id and a battle is active, marks
 * that id as pending for the battle in GimmickTracker. BattleMoveSelectionMixin later reads those
 * ids to hide the matching buttons.
 */
package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.selralor.core.client.EclipseCoreClient;
import com.selralor.core.client.GimmickTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for TargetTile to track which gimmick was used when a move is selected.
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "com.cobblemon.mod.common.client.gui.battle.subscreen.BattleTargetSelection$TargetTile")
public abstract class BattleTargetSelectionGimmickMixin {

    /**
     * Bound to the tile's own getResponse, which supplies the move action this click would send.
     */
    @Shadow
    public abstract MoveActionResponse getResponse();

    /**
     * Intercept target tile click to track gimmick usage.
     */
    @Inject(method = "onClick", at = @At("HEAD"), remap = false)
    private void onClickTrackGimmick(CallbackInfo ci) {
        // Injected at HEAD, so the gimmick is recorded before the original onClick body runs. Any
        // exception here is caught and logged, and the click still proceeds.
        try {
            MoveActionResponse response = getResponse();
            String gimmickId = response.getGimmickID();

            // Track gimmick if one is selected
            if (gimmickId != null && !gimmickId.isEmpty()) {
                ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
                if (battle != null) {
                    GimmickTracker.markGimmickUsed(battle.getBattleId(), gimmickId);
                    EclipseCoreClient.LOGGER.info("[BattleTargetSelectionGimmickMixin] Marked gimmick '{}' as pending for battle {}",
                            gimmickId, battle.getBattleId());
                }
            }
        } catch (Exception e) {
            EclipseCoreClient.LOGGER.warn("[BattleTargetSelectionGimmickMixin] Failed to track gimmick: {}", e.getMessage());
        }
    }
}
