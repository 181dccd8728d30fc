/*
 * Keeps one animation state per player and cosmetic ID, and plays a single Bedrock animation
 * against that state. A shared two-level cache hands out the instances. Per frame, the caller sets
 * the entity, calls ensureAnimationActive, then calls updateAnimationProgress. That call advances
 * an internal tick clock from wall time, registers locators whose positions follow the entity, and
 * runs effects for the time window just covered. deactivate clears the active animations and
 * particles and detaches the entity.
 */
package com.selralor.core.client.cosmetics.render

import com.cobblemon.mod.common.api.scheduling.ClientTaskTracker
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4587

import org.joml.Matrix4f
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class CosmeticState(
    private val playerUuid: UUID,
    private val cosmeticId: String
) : PosableState() {
    
    companion object {
        /**
         * Outer key is the player; the inner map is keyed by cosmetic ID, so each pair keeps one
         * instance across frames.
         */
        private val stateCache = ConcurrentHashMap<UUID, ConcurrentHashMap<String, CosmeticState>>()
        
        /**
         * Both computeIfAbsent calls return the existing value when the key is present, so
         * repeated calls yield the same object.
         */
        fun getOrCreate(playerUuid: UUID, cosmeticId: String): CosmeticState {
            return stateCache
                .computeIfAbsent(playerUuid) { ConcurrentHashMap() }
                .computeIfAbsent(cosmeticId) { CosmeticState(playerUuid, cosmeticId) }
        }
        
        fun clearPlayer(playerUuid: UUID) {
            // The player's entry is removed from the cache before each of its states is
            // deactivated.
            stateCache.remove(playerUuid)?.values?.forEach { it.deactivate() }
        }
        
        fun deactivateCosmetic(playerUuid: UUID, cosmeticId: String) {
            stateCache[playerUuid]?.remove(cosmeticId)?.deactivate()
        }
        
        fun clearAll() {
            // The states are copied into a list before the cache is cleared, so deactivation runs
            // on a fixed list rather than the live maps.
            val snapshot = stateCache.values.flatMap { it.values }
            stateCache.clear()
            snapshot.forEach { it.deactivate() }
        }
    }
    
    override val schedulingTracker: ClientTaskTracker = ClientTaskTracker
    
    private val logger: Logger = LoggerFactory.getLogger("eclipse-core-client")
    private var entity: class_1297? = null
    
    private var currentAnimation: BedrockAnimation? = null
    private var animationActivated = false
    private val scratchMatrix = Matrix4f()
    
    /**
     * A value of -1 marks "no previous frame", which makes the next update advance by zero.
     */
    private var lastRenderTime: Long = -1
    private var animationTicks: Float = 0f

    override fun getEntity(): class_1297? {
        return entity
    }

    fun setEntity(entity: class_1297?) {
        this.entity = entity
    }
    
    /**
     * Advances the animation using the time elapsed since the previous frame.
     * Tracks deltaTime between frames and accumulates ticks to prevent discontinuities,
     * then runs the animation effects that fall into the advanced time window.
     */
    fun updateAnimationProgress(animationProgress: Float, matrixStack: class_4587? = null, tickDelta: Float = 0f): Unit {
        val now = System.currentTimeMillis()
        // The gap between calls is clamped to 0–100 ms, so a stall advances at most 2 ticks per
        // call.
        val elapsedMs = if (lastRenderTime < 0) 0L else (now - lastRenderTime).coerceIn(0L, 100L)
        lastRenderTime = now
        
        // Convert elapsed milliseconds to ticks (1 tick = 50ms)
        // Add per-frame increment to accumulated ticks
        val tickIncrement = elapsedMs / 50f
        
        // Example: 75 ms elapsed gives 1.5 ticks, so 10.0 becomes 11.5, age becomes 11 and partial
        // ticks become 0.5.
        val previousTicks = animationTicks
        animationTicks += tickIncrement
        
        // Update the state's age and partialTicks with our accumulated ticks value
        age = animationTicks.toInt()
        currentPartialTicks = animationTicks - age
        
        updateLocators()

        // Ticks divided by 20 give animation time in seconds; 10.0 → 11.5 ticks covers 0.5 →
        // 0.575.
        var previousFrame = previousTicks / 20f
        var nextFrame = animationTicks / 20f

        val anim = currentAnimation
        if (anim != null && anim.shouldLoop && anim.animationLength > 0) {
            val length = anim.animationLength.toFloat()
            // Example with length 2: 1.98 and 2.03 become 1.98 and 0.03, which is detected as a
            // wrap below.
            previousFrame %= length
            nextFrame %= length

            // The loop wrapped around: run effects up to the end, then from the start
            if (nextFrame < previousFrame) {
                runEffects(entity, previousFrame, length)
                runEffects(entity, 0f, nextFrame)
                return
            }
        }

        runEffects(entity, previousFrame, nextFrame)
    }

    private fun updateLocators() {
        // Without an entity no locators are registered, since their update functions need one to
        // position against.
        if (entity == null) return
        ensureLocator("root", 0.0, false)
        ensureLocator("cosmetic_particle_trail", 1.0, false)
        ensureLocator("cosmetic_particle_aura", 1.0, true)
    }

    private fun ensureLocator(name: String, yOffset: Double, useHeadYaw: Boolean) {
        val wrapper = locatorStates.getOrPut(name) { MatrixWrapper() }
        // The function is installed once and reads the entity field whenever it runs, so a later
        // setEntity takes effect without re-registering.
        if (wrapper.updateFunction == null) {
            wrapper.updateFunction = { w ->
                entity?.let { e -> updateLocatorPosition(w, e, yOffset, useHeadYaw) }
            }
        }
    }

    private fun updateLocatorPosition(wrapper: MatrixWrapper, e: class_1297, yOffset: Double, useHeadYaw: Boolean) {
        // Position and yaw are blended between the entity's previous and current values using the
        // client's current tick delta.
        val tickDelta = class_310.method_1551().method_60646().method_60637(true).toDouble()
        val lerpedPos = class_243(
            class_3532.method_16436(tickDelta, e.field_6014, e.method_23317()),
            class_3532.method_16436(tickDelta, e.field_6036, e.method_23318()) + yOffset,
            class_3532.method_16436(tickDelta, e.field_5969, e.method_23321())
        )

        val yaw = if (useHeadYaw) {
            class_3532.method_16439(tickDelta.toFloat(), e.field_5982, e.method_36454())
        } else {
            (e as? class_1309)?.let { class_3532.method_16439(tickDelta.toFloat(), it.field_6220, it.field_6283) } ?: e.method_36454()
        }

        wrapper.updatePosition(lerpedPos)
        // The same scratch matrix is reset and passed on every update, so no new matrix is
        // allocated per frame.
        val matrix = scratchMatrix.identity().rotateY(Math.toRadians(180.0 - yaw).toFloat())
        wrapper.updateMatrix(matrix)
    }

    override fun updatePartialTicks(partialTicks: Float) {
        // Partial ticks are derived from the internal clock in updateAnimationProgress.
    }
    
    fun deactivate() {
        activeAnimations.clear()
        poseParticles.clear()
        // currentAnimation is kept, but clearing this flag makes the next ensureAnimationActive
        // restart it.
        this.animationActivated = false
        this.entity = null
    }
    
    /**
     * Ensures the animation is activated in BedrockActiveAnimation format.
     * Passing null clears the current animation.
     */
    fun ensureAnimationActive(animation: BedrockAnimation?) {
        if (animation == null) {
            if (currentAnimation != null) {
                activeAnimations.clear()
                currentAnimation = null
                animationActivated = false
            }
            return
        }
        
        // This is an identity check, so an equal but distinct animation object still restarts
        // playback.
        if (animation === currentAnimation && animationActivated) {
            return
        }

        activeAnimations.clear()
        currentAnimation = animation
        
        // Reset animation time tracking when switching to a new animation
        // This ensures the animation starts from the beginning each time it's activated
        lastRenderTime = -1
        animationTicks = 0f
        age = 0
        currentPartialTicks = 0f
        
        poseParticles.clear()
        
        // Activate the animation in our state using BedrockActiveAnimation format
        val activeAnimation = BedrockActiveAnimation(animation)
        activeAnimation.start(this)
        activeAnimations.add(activeAnimation)
        
        animationActivated = true
        
        logger.debug("[COSMETIC] Activated animation for $cosmeticId: effects=${animation.effects.size}, loop=${animation.shouldLoop}, length=${animation.animationLength}")
    }
}
