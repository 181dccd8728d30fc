/*
 * Carries the server's handshake answer to the client, an enabled flag followed by a message
 * string. CODEC writes and reads the two in that fixed order.
 */
package com.selralor.battlehud.net

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client handshake result. [enabled] tells whether the HUD may be
 * used; [message] describes the outcome.
 */
@Environment(EnvType.CLIENT)
data class HandshakeAckPayload(val enabled: Boolean, val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<HandshakeAckPayload> = class_8710.class_9154(BattleHudChannels.HANDSHAKE_ACK_ID)

        /**
         * The encoder writes enabled before message, and the decoder calls readBoolean before
         * reading the string because constructor arguments are evaluated left to right; swapping
         * the order on either side misreads the payload.
         */
        @JvmField
        val CODEC: class_9139<class_2540, HandshakeAckPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_52964(payload.enabled)
                buf.method_10814(payload.message)
            },
            { buf -> HandshakeAckPayload(buf.readBoolean(), buf.method_19772()) },
        )
    }
}
