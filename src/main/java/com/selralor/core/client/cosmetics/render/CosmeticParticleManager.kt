/*
 * Starts and stops particle storms that follow a player, one for each cosmetic they show.
 * ensureEffect takes the first particle keyframe of an animation, registers an AtomicBoolean for
 * that player and cosmetic, and spawns a ParticleStorm whose continuous check reads that flag.
 * stopEffect, clearPlayer and clearAll only set flags to false, and each storm's cleanup removes
 * its own entry. The nested concurrent maps are shared between these callers and the storms'
 * callbacks.
 */
package com.selralor.core.client.cosmetics.render

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions
import com.cobblemon.mod.common.client.particle.ParticleStorm
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockParticleKeyframe

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1297
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_638
import net.minecraft.class_742

import org.joml.Matrix4f
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object CosmeticParticleManager {

    private val logger: Logger = LoggerFactory.getLogger("eclipse-core-client")

    // Per player, per cosmetic id: flag that keeps the running storm alive
    private val storms = ConcurrentHashMap<UUID, ConcurrentHashMap<String, AtomicBoolean>>()

    fun ensureEffect(player: class_1297, cosmeticId: String, animation: BedrockAnimation) {
        val clientPlayer = player as? class_742 ?: return
        // At most one storm runs per player and cosmetic. An existing entry makes this a no-op,
        // even one whose flag is already false while its cleanup has not yet run.
        if (storms[clientPlayer.method_5667()]?.containsKey(cosmeticId) == true) return

        val world = clientPlayer.method_37908() as? class_638 ?: return

        val keyframe = animation.effects
            .mapNotNull { it as? BedrockParticleKeyframe }
            .firstOrNull() ?: run {
                logger.warn("[COSMETIC] No particle keyframe in animation for $cosmeticId")
                return
            }

        val effect: BedrockParticleOptions = keyframe.effect
        val alive = AtomicBoolean(true)
        storms.computeIfAbsent(clientPlayer.method_5667()) { ConcurrentHashMap() }[cosmeticId] = alive

        val emitterWrapper = MatrixWrapper()
        // Follows the player's interpolated position, one block above the feet
        emitterWrapper.updateFunction = { wrapper ->
            val delta = class_310.method_1551().method_60646().method_60637(true)
            wrapper.updatePosition(
                class_243(
                    class_3532.method_16436(delta.toDouble(), player.field_6014, player.method_23317()),
                    class_3532.method_16436(delta.toDouble(), player.field_6036, player.method_23318()) + 1.0,
                    class_3532.method_16436(delta.toDouble(), player.field_5969, player.method_23321())
                )
            )
        }
        // Seeds the emitter at the current position plus one block, with an identity matrix,
        // before the emitter matrix is built from it.
        emitterWrapper.updatePosition(clientPlayer.method_19538().method_1031(0.0, 1.0, 0.0))
        emitterWrapper.updateMatrix(Matrix4f())

        val emitterMatrix = effect.emitter.space.initializeEmitterMatrix(emitterWrapper, emitterWrapper)
        val runtime = MoLangRuntime()

        // The storm keeps running while the player is not removed and the flag stays true. When it
        // ends, cleanup removes the entry only if it still maps to this same flag, so a newer
        // storm registered under the same id is left alone.
        ParticleStorm(
            effect = effect,
            emitterMatrix = emitterMatrix,
            updatePos = emitterWrapper,
            world = world,
            emitterVelocitySupplier = { clientPlayer.method_18798() },
            continuousCheck = { !clientPlayer.method_31481() && alive.get() },
            visibilityCheck = { !clientPlayer.method_5767() },
            cleanupFunction = {
                storms[clientPlayer.method_5667()]?.remove(cosmeticId, alive)
                Unit
            },
            runtime = runtime,
            actor = clientPlayer
        ).spawn()

        logger.debug("[COSMETIC] Spawned particle storm for $cosmeticId on ${clientPlayer.method_5477().string}")
    }

    fun stopEffect(playerUuid: UUID, cosmeticId: String) {
        // Only signals the storm. The entry stays until its cleanup runs, so isActive can still
        // report true in the meantime.
        storms[playerUuid]?.get(cosmeticId)?.set(false)
    }

    fun isActive(playerUuid: UUID, cosmeticId: String) =
        storms[playerUuid]?.containsKey(cosmeticId) == true

    fun clearPlayer(playerUuid: UUID) {
        // Removes the player's map first, then stops each of its storms; their cleanup then finds
        // no entry left to remove.
        storms.remove(playerUuid)?.values?.forEach { it.set(false) }
    }

    fun clearAll() {
        storms.values.forEach { map -> map.values.forEach { it.set(false) } }
        storms.clear()
    }
}
