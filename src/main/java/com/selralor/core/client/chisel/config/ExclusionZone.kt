/*
 * Describes a sphere in a named world and dimension, and tests whether integer coordinates fall
 * inside it by comparing squared distances.
 */
package com.selralor.core.client.chisel.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class ExclusionZone(
    val world: String = "",
    val dimension: String = "",
    val x: Int = 0,
    val y: Int = 0,
    val z: Int = 0,
    val radius: Int = DEFAULT_RADIUS,
) {
    /**
     * The null fallbacks cover fields left null when an instance is built without its constructor.
     * The radius is clamped so that 0 becomes 1 and 1000 becomes 512.
     */
    fun normalized(): ExclusionZone = copy(
        world = world ?: "",
        dimension = dimension ?: "",
        radius = radius.coerceIn(1, MAX_RADIUS),
    )

    fun contains(
        world: String,
        dimension: String,
        px: Int,
        py: Int,
        pz: Int,
    ): Boolean {
        if (this.world != world || this.dimension != dimension) return false
        // Widening to Long keeps the squares from overflowing Int: a gap of 50,000 squares to
        // 2.5e9.
        val dx = (px - x).toLong()
        val dy = (py - y).toLong()
        val dz = (pz - z).toLong()
        // The boundary counts as inside: with radius 32, dx=32 and dy=dz=0 gives 1024 <= 1024.
        return dx * dx + dy * dy + dz * dz <= radius.toLong() * radius.toLong()
    }

    companion object {
        const val DEFAULT_RADIUS = 32
        const val MAX_RADIUS = 512
    }
}
