// Stand-in for Cobblemon's client handler of the battle packet revealing the real Pokémon behind a disguise: only the method this mod's mixin targets.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.net.messages.client.battle.BattleReplacePokemonPacket
import net.minecraft.class_310

object BattleReplacePokemonHandler {
    /**
     * Does nothing here, unlike Cobblemon's handler, which updates the battle's Pokémon.
     */
    fun handle(packet: BattleReplacePokemonPacket, client: class_310) {
    }
}
