package com.selralor.battlehud.api

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Marked client-only. tailwind stays null while no tailwind is active.
 */
@Environment(EnvType.CLIENT)
/** Per-side field information */
data class SideFieldState(
    /** Showdown IDs of the actors on this side */
    val actorShowdownIds: List<String>,
    /** Active screens */
    val screens: List<FieldEffect>,
    /** Active hazards */
    val hazards: List<HazardEffect>,
    /** Tailwind state if active */
    val tailwind: FieldEffect?
)
