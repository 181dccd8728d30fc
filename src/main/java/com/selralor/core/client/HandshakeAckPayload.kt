/*
 * Carries a raids-enabled flag and a text message as a class_8710 payload, tagged by ID built from
 * EclipseCoreClient.HANDSHAKE_ACK_ID, with CODEC converting it to and from a class_2540 buffer.
 */
package com.selralor.core.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload sent from server to client in response to handshake.
 */
@Environment(EnvType.CLIENT)
data class HandshakeAckPayload(
    val raidsEnabled: Boolean,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<HandshakeAckPayload> = class_8710.class_9154(EclipseCoreClient.HANDSHAKE_ACK_ID)

        @JvmField
        val CODEC: class_9139<class_2540, HandshakeAckPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_52964(payload.raidsEnabled)
                // The string follows the boolean because the decoder calls readBoolean before
                // method_19772, so this order must match it.
                buf.method_10814(payload.message)
            },
            { buf ->
                HandshakeAckPayload(buf.readBoolean(), buf.method_19772())
            }
        )
    }
}
