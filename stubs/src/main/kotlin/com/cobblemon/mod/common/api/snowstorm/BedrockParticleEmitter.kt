// Stand-in for a Cobblemon snowstorm emitter definition: only its space is read.
package com.cobblemon.mod.common.api.snowstorm

class BedrockParticleEmitter(val space: ParticleSpace = ParticleSpace())
