package com.selralor.battlehud.client.calc

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Result of a damage estimate: a range (min/max) instead of a single value.
 */
@Environment(EnvType.CLIENT)
data class DamageEstimate(
    val minPercent: Float,
    val maxPercent: Float,
    val ko: String,
    val effectiveness: Double,
)
