// Stand-in for one particle of a Cobblemon snowstorm effect: the fields and geometry call this mod's mixins hook.
package com.cobblemon.mod.common.client.render

import com.cobblemon.mod.common.client.particle.ParticleStorm
import net.minecraft.class_243
import net.minecraft.class_4184
import net.minecraft.class_4588

class SnowstormParticle(private val storm: ParticleStorm, private var originPos: class_243?) {
    /** Builds the particle's quad; here only the tint is resolved (nothing is drawn). */
    fun buildGeometry(vertexConsumer: class_4588, camera: class_4184, tickDelta: Float) {
        storm.effect.particle.tinting.getTint(storm.runtime)
    }
}
