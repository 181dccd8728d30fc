package com.selralor.core.client.cosmetics.data

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * version is compared in CosmeticClientCache.updateRegistry to decide which cached models are
 * invalidated.
 */
@Environment(EnvType.CLIENT)
data class Cosmetic(
    val id: String,
    val displayName: String,
    val slot: String,
    val model: CosmeticModel? = null,
    val animation: String? = null,
    val scale: Float = 1.0f,
    val offset: CosmeticOffset = CosmeticOffset(),
    val version: Int = 1
) {
    /**
     * Parsed from the raw slot string on every read. It may be null.
     */
    val parsedSlot: CosmeticSlot?
        get() = CosmeticSlot.fromId(slot)

    /**
     * Gets the animation path to use, prioritizing CosmeticModel animation.
     * Returns null if no animation is specified.
     */
    val animationPath: String?
        get() = model?.animation ?: animation
}
