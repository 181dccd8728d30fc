package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

@Environment(EnvType.CLIENT)
object BattleHudChannels {
    /**
     * All ids below share this namespace, which the server side must match exactly.
     */
    const val NAMESPACE = "eclipse_battle_hud"
    const val PROTOCOL_VERSION = 8

    /**
     * C2S; the ack, reveal and snapshot ids below are S2C.
     */
    val HANDSHAKE_ID: class_2960 = class_2960.method_60655(NAMESPACE, "client_handshake")
    val HANDSHAKE_ACK_ID: class_2960 = class_2960.method_60655(NAMESPACE, "handshake_ack")
    val REVEAL_ID: class_2960 = class_2960.method_60655(NAMESPACE, "reveal")
    val SNAPSHOT_ID: class_2960 = class_2960.method_60655(NAMESPACE, "snapshot")
    // S2C: the player's current party roster.
    val ROSTER_ID: class_2960 = class_2960.method_60655(NAMESPACE, "roster")
    // C2S: client asks the server to sort the player's PC.
    val PC_SORT_ID: class_2960 = class_2960.method_60655(NAMESPACE, "pc_sort")
}
