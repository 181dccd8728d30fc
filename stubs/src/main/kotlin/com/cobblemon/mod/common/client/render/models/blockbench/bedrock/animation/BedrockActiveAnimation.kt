// Stand-in for a running Cobblemon Bedrock animation: which animation and when it started.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState

class BedrockActiveAnimation(val animation: BedrockAnimation) {
    /** Seconds on the state's clock when [start] was called; NaN before. */
    var startedSeconds: Float = Float.NaN
        private set

    fun start(state: PosableState) {
        startedSeconds = (state.age + state.currentPartialTicks) / 20f
    }
}
