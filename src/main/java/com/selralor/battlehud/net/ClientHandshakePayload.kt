/*
 * Carries the client's protocol version as one int, which CODEC writes and reads on the handshake
 * channel.
 */
package com.selralor.battlehud.net

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server handshake carrying the client's protocol version. */
@Environment(EnvType.CLIENT)
data class ClientHandshakePayload(val protocolVersion: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<ClientHandshakePayload> = class_8710.class_9154(BattleHudChannels.HANDSHAKE_ID)

        /**
         * The version is written with method_53002 and read back with readInt, so both lambdas
         * must keep the same int encoding.
         */
        @JvmField
        val CODEC: class_9139<class_2540, ClientHandshakePayload> = class_9139.method_56438(
            { payload, buf -> buf.method_53002(payload.protocolVersion) },
            { buf -> ClientHandshakePayload(buf.readInt()) },
        )
    }
}
