// Stand-in for Cobblemon's locator matrix holder (a position and a matrix, with an optional update function).
package com.cobblemon.mod.common.client.render

import net.minecraft.class_243
import org.joml.Matrix4f

class MatrixWrapper {
    var position: class_243? = null
    val matrix: Matrix4f = Matrix4f()

    /** Called to refresh position and matrix before they are read (e.g. each particle tick). */
    var updateFunction: ((MatrixWrapper) -> Unit)? = null

    fun updatePosition(position: class_243) {
        this.position = position
    }

    fun updateMatrix(matrix: Matrix4f) {
        this.matrix.set(matrix)
    }
}
