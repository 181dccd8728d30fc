package com.selralor.battlehud.api

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-only value type. Data class equality compares both stat and stage.
 */
@Environment(EnvType.CLIENT)
/** A single stat stage entry for a tile */
data class StatStage(
    /** stat key */
    val stat: String,
    /** stage value */
    val stage: Int
)
