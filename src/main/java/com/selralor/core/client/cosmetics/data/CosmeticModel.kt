/*
 * Holds a cosmetic's geometry and texture references; when its animation is set,
 * Cosmetic.animationPath uses it instead of the Cosmetic's own animation.
 */
package com.selralor.core.client.cosmetics.data

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class CosmeticModel(
    val geometry: String,
    val texture: String,
    /**
     * Optional animation identifier.
     */
    val animation: String? = null
)
