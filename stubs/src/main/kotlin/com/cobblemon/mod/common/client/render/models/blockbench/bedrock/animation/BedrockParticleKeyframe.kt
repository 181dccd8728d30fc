// Stand-in for Cobblemon's particle keyframe of a Bedrock animation: starting it is recorded.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_1297

class BedrockParticleKeyframe(seconds: Float, val effect: BedrockParticleOptions, val locator: String) : BedrockEffectKeyframe(seconds) {
    /** Starts the effect at the locator: recorded on the state and in [standinStarted]. */
    override fun run(entity: class_1297?, state: PosableState) {
        // No ParticleStorm is spawned here, unlike Cobblemon's keyframe.
        state.poseParticles += this
        standinStarted += this
    }

    companion object {
        /** Every particle keyframe started, oldest first. */
        val standinStarted: MutableList<BedrockParticleKeyframe> = mutableListOf()
    }
}
