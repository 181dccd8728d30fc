// Stand-in for Cobblemon's client-side party: only what this mod calls.
package com.cobblemon.mod.common.client.storage

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class ClientParty {
    /** Six slots; null for an empty one. */
    val slots: MutableList<Pokemon?> = MutableList(6) { null }

    fun findByUUID(uuid: UUID): Pokemon? = slots.firstOrNull { it?.uuid == uuid }
}
