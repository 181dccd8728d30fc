/*
 * Carries a battle UUID, an accepted flag and a message from server to client, with a codec that
 * writes and reads these three fields.
 */
package com.selralor.core.client

import java.util.UUID

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C Payload: Acknowledge the result of a raid cheer,
 * with whether it was accepted and a message.
 */
@Environment(EnvType.CLIENT)
data class RaidCheerAckPayload(
    val battleId: UUID,
    val accepted: Boolean,
    val message: String
) : class_8710 {

    /**
     * Every instance returns the one companion ID, so all cheer acknowledgements share a single
     * payload type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<RaidCheerAckPayload> =
            class_8710.class_9154(EclipseCoreClient.CHEER_ACK_ID)

        /**
         * The encoder writes battleId, accepted, then message, and the decoder reads them in that
         * same order; reordering one side alone would misread the buffer.
         */
        @JvmField
        val CODEC: class_9139<class_2540, RaidCheerAckPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.battleId)
                buf.method_52964(payload.accepted)
                buf.method_10814(payload.message)
            },
            { buf ->
                RaidCheerAckPayload(
                    battleId = buf.method_10790(),
                    accepted = buf.readBoolean(),
                    message = buf.method_19772()
                )
            }
        )
    }
}
