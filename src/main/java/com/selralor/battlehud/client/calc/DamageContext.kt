package com.selralor.battlehud.client.calc

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Situational conditions that feed into the damage estimate.
 */
@Environment(EnvType.CLIENT)
data class DamageContext(
    val attackerAbilityId: String? = null,
    val attackerItemId: String? = null,
    val weatherId: String? = null,
    val terrainId: String? = null,
    val wonderRoom: Boolean = false,
    val moveName: String? = null,
    val attackerHpFraction: Float = 1f,
    val grounded: Boolean = true,
)
