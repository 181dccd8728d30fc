// Stand-in for Cobblemon's posable state (animation clock, locators, running animations): only what this mod uses.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.api.scheduling.ClientTaskTracker
import com.cobblemon.mod.common.client.render.MatrixWrapper
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockParticleKeyframe
import net.minecraft.class_1297

abstract class PosableState {
    abstract val schedulingTracker: ClientTaskTracker

    abstract fun getEntity(): class_1297?

    /** Aspects picking the form that is drawn. */
    var currentAspects: Set<String> = emptySet()

    /** Whole ticks of animation so far, and the part of the next tick. */
    var age = 0
    var currentPartialTicks = 0f

    /** Locator positions by name (root, particle anchors...). */
    val locatorStates: MutableMap<String, MatrixWrapper> = mutableMapOf()

    val activeAnimations: MutableList<BedrockActiveAnimation> = mutableListOf()

    /** Particle effects started by the running animations. */
    val poseParticles: MutableList<BedrockParticleKeyframe> = mutableListOf()

    open fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks
    }

    /** Runs every effect keyframe of the running animations whose time is in [previousSeconds, newSeconds). */
    fun runEffects(entity: class_1297?, previousSeconds: Float, newSeconds: Float) {
        for (active in activeAnimations.toList()) {
            for (effect in active.animation.effects) {
                if (effect.seconds >= previousSeconds && effect.seconds < newSeconds) effect.run(entity, this)
            }
        }
    }
}
