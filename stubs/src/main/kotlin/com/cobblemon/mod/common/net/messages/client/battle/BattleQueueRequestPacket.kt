// Stand-in for Cobblemon's queued battle action request packet: only what this mod reads.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.battles.ShowdownActionRequest

class BattleQueueRequestPacket(val request: ShowdownActionRequest) : NetworkPacket<BattleQueueRequestPacket>
