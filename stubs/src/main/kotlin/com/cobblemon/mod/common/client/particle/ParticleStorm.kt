// Stand-in for Cobblemon's running particle emitter: a plain holder whose spawn and end are recorded.
package com.cobblemon.mod.common.client.particle

import com.bedrockk.molang.runtime.MoLangRuntime
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions
import com.cobblemon.mod.common.client.render.MatrixWrapper
import net.minecraft.class_1297
import net.minecraft.class_243
import net.minecraft.class_638
import net.minecraft.class_703

class ParticleStorm(
    val effect: BedrockParticleOptions,
    val emitterMatrix: MatrixWrapper,
    val updatePos: MatrixWrapper,
    val world: class_638,
    val emitterVelocitySupplier: (() -> class_243)? = null,
    val continuousCheck: () -> Boolean = { true },
    val visibilityCheck: () -> Boolean = { true },
    val cleanupFunction: () -> Unit = {},
    val runtime: MoLangRuntime = MoLangRuntime(),
    val actor: class_1297? = null,
) : class_703() {
    /** The emitter's position, taken from [updatePos]. */
    var x = 0.0
    var y = 0.0
    var z = 0.0

    /** Starts the storm: it is recorded in [standinStarted] and runs until its check fails. */
    fun spawn() {
        followPosition()
        standinStarted += this
        standinRunning += this
    }

    /** Host hook, one game tick: follows the emitter; once the continuous check fails the storm ends and cleans up. */
    fun standinTick() {
        if (this !in standinRunning) return
        followPosition()
        // Unlike Cobblemon's storm, no particles are emitted and only continuousCheck ends it;
        // visibilityCheck, emitterVelocitySupplier and runtime are never read.
        if (!continuousCheck()) {
            standinRunning -= this
            cleanupFunction()
        }
    }

    private fun followPosition() {
        updatePos.updateFunction?.invoke(updatePos)
        val pos = updatePos.position ?: emitterMatrix.position ?: return
        x = pos.field_1352
        y = pos.field_1351
        z = pos.field_1350
    }

    companion object {
        /** Every storm spawned, oldest first. */
        val standinStarted: MutableList<ParticleStorm> = mutableListOf()

        /** Storms spawned and not yet ended. */
        val standinRunning: MutableList<ParticleStorm> = mutableListOf()
    }
}
