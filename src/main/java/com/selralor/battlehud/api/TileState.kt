package com.selralor.battlehud.api

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-only snapshot. Data class equality compares all four fields, including list contents.
 */
@Environment(EnvType.CLIENT)
/** Per-tile state snapshot for HUD rendering */
data class TileState(
    /** Showdown position identifier */
    val pnx: String,
    /** UUID of the Pokémon on this tile */
    val pokemonUuid: UUID,
    /** stat-stage changes */
    val statStages: List<StatStage>,
    /** volatile condition IDs */
    val volatiles: List<String>
)
