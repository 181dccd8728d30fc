// Stand-in for Cobblemon's timed animation effect (particle, sound...): a time and what it runs.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_1297

abstract class BedrockEffectKeyframe(val seconds: Float) {
    abstract fun run(entity: class_1297?, state: PosableState)
}
