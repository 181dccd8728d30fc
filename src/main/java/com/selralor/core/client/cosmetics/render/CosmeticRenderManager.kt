/*
 * Attaches cosmetic rendering to the client: initialize adds a CosmeticRenderLayer to every player
 * entity renderer and, when a player entity unloads, clears that player's animation state and
 * particle effects by the same id the layer used to create them. The other two functions are
 * read-only helpers, one ranking pose checks into a PlayerAnimationState and one reporting whether
 * the client cache lists any equipped cosmetics.
 */
package com.selralor.core.client.cosmetics.render

import com.selralor.core.client.cosmetics.cache.CosmeticClientCache
import com.selralor.core.client.cosmetics.data.PlayerAnimationState

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback
import net.minecraft.class_1007
import net.minecraft.class_3883
import net.minecraft.class_591
import net.minecraft.class_742

import org.slf4j.LoggerFactory

/**
 * Main rendering manager for cosmetics
 */
@Environment(EnvType.CLIENT)
object CosmeticRenderManager {

    private val logger = LoggerFactory.getLogger("eclipse-core-client")

    /**
     * Initialize the rendering system
     */
    fun initialize() {
        // Register feature renderer for all player models
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
            LivingEntityFeatureRendererRegistrationCallback { entityType, entityRenderer, registrationHelper, context ->
                if (entityRenderer is class_1007<*>) {
                    // Cast to the player feature renderer context
                    @Suppress("UNCHECKED_CAST")
                    val playerRenderer = entityRenderer as class_3883<class_742, class_591<class_742>>
                    // Each player renderer gets its own layer instance, so the layer's log-once
                    // sets are kept per renderer rather than shared.
                    registrationHelper.register(CosmeticRenderLayer(playerRenderer))
                    logger.debug("Registered CosmeticRenderLayer on PlayerEntityRenderer")
                }
            }
        )

        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            if (entity is class_742) {
                // Without this cleanup, state and effects for departed players would stay in both
                // managers.
                CosmeticState.clearPlayer(entity.method_5667())
                CosmeticParticleManager.clearPlayer(entity.method_5667())
            }
        }

        logger.info("Cosmetic render system initialized")
    }

    /**
     * Get the current animation state for a player
     */
    fun getPlayerAnimationState(player: class_742): PlayerAnimationState {
        // Checks run in priority order and the first match wins, so a player passing both
        // method_18276 (the sneaking check the layer also uses) and a later check is reported as
        // CROUCHING.
        return when {
            player.method_6113() -> PlayerAnimationState.SLEEPING
            player.method_6128() -> PlayerAnimationState.FLYING
            player.method_5681() -> PlayerAnimationState.SWIMMING
            player.method_18276() -> PlayerAnimationState.CROUCHING
            player.method_5624() -> PlayerAnimationState.RUNNING
            // Limb movement of 0.01 or less still falls through to IDLE.
            player.field_42108.method_48566() > 0.01f -> PlayerAnimationState.WALKING
            else -> PlayerAnimationState.IDLE
        }
    }

    /**
     * Check if a player has any visible cosmetics
     */
    fun hasVisibleCosmetics(player: class_742): Boolean {
        // Counts any equipped entry, even one whose id has no cached cosmetic, which the layer
        // skips when drawing.
        val equipped = CosmeticClientCache.getEquipped(player.method_5667())
        return equipped.isNotEmpty()
    }
}
