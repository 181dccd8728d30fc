package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** One visible row (a wrapped sub-line) of the battle log, already coloured by segments. */
@Environment(EnvType.CLIENT)
data class LogRow(
    val segments: List<BattleLogColorizer.Segment>,
    val kind: BattleLogManager.Kind,
    val actionSide: BattleLogManager.ActionSide,
    /** True if this is the first sub-line of its entry. */
    val isFirstOfEntry: Boolean,
    /** True if this row is the side separator (the acting side changed). */
    val isSideHeader: Boolean = false
)
