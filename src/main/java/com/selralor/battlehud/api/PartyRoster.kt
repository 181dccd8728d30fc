package com.selralor.battlehud.api

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Per-battle party overview for both sides. */
@Environment(EnvType.CLIENT)
data class PartyRoster(
    val battleId: UUID,
    /** The viewer's side. */
    val ownSide: List<RosterEntry>,
    /** The opponent's side. */
    val foeSide: List<RosterEntry>,
)
