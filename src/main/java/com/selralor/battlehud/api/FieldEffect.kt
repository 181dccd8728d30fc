package com.selralor.battlehud.api

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One field effect (weather/terrain/room) with its ticking counter. */
@Environment(EnvType.CLIENT)
data class FieldEffect(
    val id: String,
    val turnsActive: Int,
    val duration: Int = 0,
)
