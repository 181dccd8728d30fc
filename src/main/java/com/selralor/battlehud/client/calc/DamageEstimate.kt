package com.selralor.battlehud.client.calc

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Ergebnis einer Schadens-Schaetzung: ein Intervall (min/max) statt eines einzigen Wertes.
 */
@Environment(EnvType.CLIENT)
data class DamageEstimate(
    val minPercent: Float,
    val maxPercent: Float,
    val ko: String,
    val effectiveness: Double,
)
