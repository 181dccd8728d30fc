package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.selralor.core.client.EclipseCoreClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clear all raid state when a battle ends to prevent cross-battle contamination.
 */
@Environment(EnvType.CLIENT)
@Mixin(CobblemonClient.class)
public class CobblemonClientMixin {
    
    /**
     * Inject at the TAIL of endBattle() to clear all raid-related state.
     */
    @Inject(method = "endBattle", at = @At("TAIL"), remap = false)
    private void onBattleEnd(CallbackInfo ci) {
        // Runs at TAIL, so state is cleared only when endBattle returns normally, not when it
        // throws.
        try {
            EclipseCoreClient.LOGGER.info("[CobblemonClientMixin] Battle ended, clearing raid state");
            EclipseCoreClient.clearRaidState();
        } catch (Throwable t) {
            // FAIL-SAFE: battle-end cleanup must never propagate an error; contain
            // everything (even Errors) and log it.
            EclipseCoreClient.LOGGER.error("[CobblemonClientMixin] clearRaidState threw, ignoring: " + t.getMessage(), t);
        }
    }
}
