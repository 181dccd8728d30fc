// Stand-in for Cobblemon's client handler of the queued action request packet: only the method this mod's mixin targets.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket
import net.minecraft.class_310

object BattleQueueRequestHandler {
    /**
     * Does nothing here, unlike Cobblemon's handler, which queues the action request.
     */
    fun handle(packet: BattleQueueRequestPacket, client: class_310) {
    }
}
