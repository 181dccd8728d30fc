// Stand-in for the look of a Cobblemon snowstorm particle (texture and tint): only what is read.
package com.cobblemon.mod.common.api.snowstorm

import net.minecraft.class_2960

class BedrockParticle(
    val texture: class_2960 = class_2960.method_60655("minecraft", "textures/particle/generic_0.png"),
    val tinting: ParticleTinting = ParticleTinting(),
)
