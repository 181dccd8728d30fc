// Stand-in for Cobblemon's packet that reveals the real Pokémon behind a disguise: only what this mod reads.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.net.NetworkPacket

class BattleReplacePokemonPacket(
    val pnx: String,
    val realPokemon: ActiveBattlePokemonDTO,
    val isAlly: Boolean,
) : NetworkPacket<BattleReplacePokemonPacket>
