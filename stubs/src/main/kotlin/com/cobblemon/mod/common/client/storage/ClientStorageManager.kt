// Stand-in for Cobblemon's client-side Pokémon storage: only what this mod calls.
package com.cobblemon.mod.common.client.storage

class ClientStorageManager {
    val party: ClientParty = ClientParty()

    /** Index of the party slot the player has selected. */
    var selectedSlot: Int = 0
}
