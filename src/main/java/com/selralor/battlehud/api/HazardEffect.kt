package com.selralor.battlehud.api

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** A hazard on one side of the field: how many layers, for how long. */
@Environment(EnvType.CLIENT)
data class HazardEffect(val id: String, val layers: Int, val turnsActive: Int)
