/*
 * Describes the message ending a grapple session: session id, reason code and boost flag. CODEC
 * writes and reads them in that order; ID ties it to GrappleChannels.END.
 */
package com.selralor.core.client.grapple

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * The grapple session is over. [reason] says why.
 */
@Environment(EnvType.CLIENT)
data class GrappleEndPayload(
    val sessionId: Int,
    val reason: Int,
    val boost: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Reason code for a violation.
         */
        const val REASON_VIOLATION = 2

        @JvmField
        val ID: class_8710.class_9154<GrappleEndPayload> = class_8710.class_9154(GrappleChannels.END)

        /**
         * Field order must match on both sides; reason comes back through readByte, so it travels
         * as one byte.
         */
        @JvmField
        val CODEC: class_9139<class_2540, GrappleEndPayload> =
            class_9139.method_56438(
                { p: GrappleEndPayload, buf: class_2540 -> buf.method_10804(p.sessionId); buf.method_52997(p.reason); buf.method_52964(p.boost) },
                { buf: class_2540 -> GrappleEndPayload(buf.method_10816(), buf.readByte().toInt(), buf.readBoolean()) },
            )
    }
}
