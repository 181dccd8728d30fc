// Stand-in for Cobblemon's battle text packet: only what this mod reads.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_2561

class BattleMessagePacket(val messages: List<class_2561>) : NetworkPacket<BattleMessagePacket>
