package com.selralor.core.client.grapple

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Announces the client's grapple protocol version and whether it predicts the
 * grapple itself.
 */
@Environment(EnvType.CLIENT)
data class GrappleHelloPayload(
    /** The client's grapple protocol version. */
    val protocolVersion: Int,
    /** Whether the client runs the grapple prediction. */
    val predictionEnabled: Boolean,
) : class_8710 {

    /**
     * The ID ties this payload to the HELLO channel.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<GrappleHelloPayload> = class_8710.class_9154(GrappleChannels.HELLO)

        /**
         * Wire order: version as var-int, then the prediction flag; a reordering on one side
         * breaks decoding on the other.
         */
        @JvmField
        val CODEC: class_9139<class_2540, GrappleHelloPayload> =
            class_9139.method_56438(
                { payload: GrappleHelloPayload, buf: class_2540 -> buf.method_10804(payload.protocolVersion); buf.method_52964(payload.predictionEnabled) },
                { buf: class_2540 -> GrappleHelloPayload(buf.method_10816(), buf.readBoolean()) },
            )
    }
}
