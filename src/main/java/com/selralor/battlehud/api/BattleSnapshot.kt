package com.selralor.battlehud.api

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Immutable snapshot of an ongoing battle: the turn, the field effects,
 * the per-side field state and the tiles.
 */
@Environment(EnvType.CLIENT)
data class BattleSnapshot(
    val battleId: UUID,
    val turn: Int,
    val weather: FieldEffect?,
    val terrain: FieldEffect?,
    val room: FieldEffect?,
    val gravity: Boolean,
    val sides: List<SideFieldState>,
    val tiles: List<TileState>,
)
