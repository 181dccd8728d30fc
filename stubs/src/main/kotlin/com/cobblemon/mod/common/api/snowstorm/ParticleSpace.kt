// Stand-in for a Cobblemon snowstorm effect's space (local position / rotation).
package com.cobblemon.mod.common.api.snowstorm

import com.cobblemon.mod.common.client.render.MatrixWrapper

class ParticleSpace(val localPosition: Boolean = false, val localRotation: Boolean = false) {
    /** The emitter's starting matrix: the locator's position, and its rotation when the space rotates locally. */
    fun initializeEmitterMatrix(locatorMatrix: MatrixWrapper, entityMatrix: MatrixWrapper?): MatrixWrapper {
        val emitter = MatrixWrapper()
        locatorMatrix.position?.let { emitter.updatePosition(it) }
        if (localRotation) emitter.updateMatrix(locatorMatrix.matrix)
        return emitter
    }
}
