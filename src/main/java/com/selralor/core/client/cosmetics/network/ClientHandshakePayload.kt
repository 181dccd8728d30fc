package com.selralor.core.client.cosmetics.network

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S payload for the client to signal it supports cosmetics.
 * Client sends this when joining a server.
 */
@Environment(EnvType.CLIENT)
data class ClientHandshakePayload(
    val clientVersion: Int = 1
) : class_8710 {

    /**
     * Ties this payload to the handshake id that is registered for client-to-server use.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> =
        CosmeticClientPackets.CLIENT_HANDSHAKE_ID

    companion object {
        /**
         * The version travels as a single VarInt, so writer and reader must both use VarInt.
         */
        val CODEC: class_9139<class_2540, ClientHandshakePayload> = class_9139.method_56438(
            { payload, buf -> buf.method_10804(payload.clientVersion) },
            { buf -> ClientHandshakePayload(clientVersion = buf.method_10816()) }
        )
    }
}
