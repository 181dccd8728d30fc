package com.selralor.core.client.mixin;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.animations.HealthChangeAnimation;
import com.selralor.core.client.EclipseCoreClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a battle Pokemon's HP value within valid bounds after each health change
 * animation step.
 */
@Environment(EnvType.CLIENT)
@Mixin(HealthChangeAnimation.class)
public abstract class HealthChangeAnimationMixin {

    /** Logs a swallowed HP-clamp failure once so a persistent break is visible but not spammed. */
    private static boolean eclipse$loggedClampFailure = false;

    /**
     * Inject into the invoke() method to clamp health after it returns.
     */
    @Inject(method = "invoke", at = @At("RETURN"), remap = false)
    private void clampHpAfterAnimation(
            ActiveClientBattlePokemon activeBattlePokemon,
            float deltaTicks,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Runs after every invoke() return, so the HP value is re-clamped on each animation step,
        // not just the last.
        try {
            // Clamp the HP value to ensure it's within valid bounds
            ClientBattlePokemon pokemon = activeBattlePokemon.getBattlePokemon();
            if (pokemon == null) {
                return;
            }
            // Flat HP is read as an absolute value bounded by maxHp, and non-flat HP as a fraction
            // from 0 to 1.
            float originalHp = pokemon.getHpValue();
            float clampedHp;
            
            if (pokemon.isHpFlat()) {
                // Flat HP: Clamp between 0 and maxHp
                if (pokemon.getMaxHp() <= 0) {
                    // maxHp is invalid, so no reliable clamp is possible; skip this cycle.
                    return;
                }
                // Example: with maxHp 50, a value of 53 becomes 50 and -2 becomes 0.
                clampedHp = Math.max(0f, Math.min(pokemon.getMaxHp(), originalHp));
            } else {
                // Percentage HP: Clamp between 0 and 1
                clampedHp = Math.max(0f, Math.min(1f, originalHp));
            }
            
            // Only update if the value actually changed (avoid unnecessary updates)
            if (originalHp != clampedHp) {
                // Writes back only when clamping changed the value, so an in-range value is never
                // touched.
                pokemon.setHpValue(clampedHp);
                EclipseCoreClient.LOGGER.debug(
                    "[HealthChangeAnimationMixin] Clamped HP from {} to {} (flat: {})",
                    originalHp, clampedHp, pokemon.isHpFlat()
                );
            }
        } catch (Exception e) {
            // The flag is never reset, so only the first failure is logged.
            if (!eclipse$loggedClampFailure) {
                eclipse$loggedClampFailure = true;
                EclipseCoreClient.LOGGER.warn(
                        "[HealthChangeAnimationMixin] HP clamp failed (logging once, further failures suppressed)", e);
            }
        }
    }
}
