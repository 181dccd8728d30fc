// Stand-in for Cobblemon's packet asking the server to sort a PC box: only what this mod builds.
package com.cobblemon.mod.common.net.messages.server.storage.pc

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pokemon.PokemonSortMode
import java.util.UUID

class SortPCBoxPacket(
    val pcId: UUID,
    val boxNumber: Int,
    val sortType: PokemonSortMode,
    val descending: Boolean,
) : NetworkPacket<SortPCBoxPacket>
