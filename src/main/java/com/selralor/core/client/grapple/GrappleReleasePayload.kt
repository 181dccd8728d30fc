/*
 * Describes the message that drops one grapple session's rope without a jump, carrying only its
 * session id; CODEC encodes it and ID ties it to GrappleChannels.RELEASE.
 */
package com.selralor.core.client.grapple

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Drop the rope of session [sessionId] now, no jump. */
@Environment(EnvType.CLIENT)
data class GrappleReleasePayload(val sessionId: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<GrappleReleasePayload> = class_8710.class_9154(GrappleChannels.RELEASE)

        /**
         * Encoder and decoder each handle just sessionId, so the wire form is that single integer.
         */
        @JvmField
        val CODEC: class_9139<class_2540, GrappleReleasePayload> =
            class_9139.method_56438(
                { p: GrappleReleasePayload, buf: class_2540 -> buf.method_10804(p.sessionId) },
                { buf: class_2540 -> GrappleReleasePayload(buf.method_10816()) },
            )
    }
}
