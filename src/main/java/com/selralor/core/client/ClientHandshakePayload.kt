/*
 * Carries one protocol version number as a class_8710 payload, tagged by ID built from
 * EclipseCoreClient.HANDSHAKE_ID and converted to and from a class_2540 buffer by CODEC.
 */
package com.selralor.core.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Handshake payload sent from client to server.
 */
@Environment(EnvType.CLIENT)
data class ClientHandshakePayload(val protocolVersion: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<ClientHandshakePayload> = class_8710.class_9154(EclipseCoreClient.HANDSHAKE_ID)

        /**
         * The decoder reads back a single int with readInt, so the encoder must write exactly that
         * one value.
         */
        @JvmField
        val CODEC: class_9139<class_2540, ClientHandshakePayload> = class_9139.method_56438(
            { payload, buf -> buf.method_53002(payload.protocolVersion) },
            { buf -> ClientHandshakePayload(buf.readInt()) }
        )
    }
}
