// Stand-in for Cobblemon's client handler of the battle switch-in packet: only the method this mod's mixin targets.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket
import net.minecraft.class_310

object BattleSwitchPokemonHandler {
    /**
     * Does nothing here, unlike Cobblemon's handler, which swaps the active Pokémon in.
     */
    fun handle(packet: BattleSwitchPokemonPacket, client: class_310) {
    }
}
