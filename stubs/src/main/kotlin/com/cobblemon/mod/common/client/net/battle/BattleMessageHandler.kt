// Stand-in for Cobblemon's client handler of the battle text packet: only the method this mod's mixin targets.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket
import net.minecraft.class_310

object BattleMessageHandler {
    /**
     * Does nothing here, while Cobblemon's handler adds the packet's messages to the client
     * battle.
     */
    fun handle(packet: BattleMessagePacket, client: class_310) {
    }
}
