/*
 * Float x, y and z offset for a cosmetic; Cosmetic uses all-zero values by default.
 */
package com.selralor.core.client.cosmetics.data

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class CosmeticOffset(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f
)
