// Stand-in for a Cobblemon snowstorm particle effect definition: only what this mod reads.
package com.cobblemon.mod.common.api.snowstorm

import net.minecraft.class_2960

class BedrockParticleOptions(
    val id: class_2960,
    val particle: BedrockParticle = BedrockParticle(),
    /** Whether particles move and turn with the emitter. */
    val space: ParticleSpace = ParticleSpace(),
    val emitter: BedrockParticleEmitter = BedrockParticleEmitter(space),
)
