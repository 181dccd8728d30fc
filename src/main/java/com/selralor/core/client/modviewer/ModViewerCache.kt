/*
 * Holds the client-side state of a moderation viewer that shows another player's party and PC
 * boxes, filled from server payloads. loadPartyData switches to a new target and resets the box
 * view. loadPCBoxData replaces only the current box page and the selection. clear returns every
 * field to its empty default. All three first invalidate ModViewerScreen's portrait cache so
 * portraits from earlier data are not reused. loadPartyData resets statusMessage but leaves
 * statusSuccess and editData as they were.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ModViewerCache {
    var targetPlayerName: String = ""
    var targetPlayerUuid: String = ""
    var totalPCBoxes: Int = 0
    var preCheckWarning: String = ""
    var partyPokemon: List<PokemonViewData?> = emptyList()
    var pcBoxPokemon: List<PokemonViewData?> = emptyList()
    var currentBoxIndex: Int = 0
    var totalBoxes: Int = 0
    var selectedPokemon: PokemonViewData? = null
    var statusMessage: String = ""
    var statusSuccess: Boolean = true
    var editData: ModViewerEditDataPayload? = null
    fun loadPartyData(payload: ModViewerOpenPayload) {
        // Invalidate the portrait cache when the data is reloaded
        ModViewerScreen.invalidatePortraitCache()
        targetPlayerName = payload.targetPlayerName
        targetPlayerUuid = payload.targetPlayerUuid
        totalPCBoxes = payload.totalPCBoxes
        // totalBoxes is seeded from the party payload so box navigation has a count before any box
        // page arrives. Later box payloads overwrite it but leave totalPCBoxes alone.
        totalBoxes = payload.totalPCBoxes
        preCheckWarning = payload.preCheckWarning
        partyPokemon = payload.pokemonList
        // The previous box page is dropped, so box contents only come from a later loadPCBoxData
        // call.
        pcBoxPokemon = emptyList()
        currentBoxIndex = 0
        // The selection defaults to the first party entry, or null for an empty party.
        selectedPokemon = payload.pokemonList.firstOrNull()
        statusMessage = ""
    }

    fun loadPCBoxData(payload: ModViewerPCBoxPayload) {
        // Invalidate the portrait cache when the data is reloaded
        ModViewerScreen.invalidatePortraitCache()
        pcBoxPokemon = payload.pokemonList
        currentBoxIndex = payload.boxIndex
        totalBoxes = payload.totalBoxes
        // Nulls mark empty slots and are skipped, so [null, A, null] selects A and an all-empty
        // box selects null.
        selectedPokemon = payload.pokemonList.filterNotNull().firstOrNull()
    }

    fun clear() {
        // Invalidate the portrait cache on clear
        ModViewerScreen.invalidatePortraitCache()
        targetPlayerName = ""
        targetPlayerUuid = ""
        totalPCBoxes = 0
        preCheckWarning = ""
        partyPokemon = emptyList()
        pcBoxPokemon = emptyList()
        currentBoxIndex = 0
        totalBoxes = 0
        selectedPokemon = null
        statusMessage = ""
        statusSuccess = true
        editData = null
    }
}
