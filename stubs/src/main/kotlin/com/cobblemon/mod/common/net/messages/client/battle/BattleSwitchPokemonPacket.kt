// Stand-in for Cobblemon's switch-in packet: only what this mod reads.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.net.NetworkPacket

class BattleSwitchPokemonPacket(
    val pnx: String,
    val newPokemon: ActiveBattlePokemonDTO,
    val isAlly: Boolean,
) : NetworkPacket<BattleSwitchPokemonPacket>
