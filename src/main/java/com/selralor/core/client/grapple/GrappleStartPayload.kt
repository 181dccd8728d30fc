/*
 * Packs everything the client needs to begin a grapple swing into one network message: a session
 * number, the anchor coordinates, and the rope, steering and release tuning values. The companion
 * object holds the message type, built from GrappleChannels.START, and a codec. The codec's
 * encoder and decoder must handle the fields in exactly the same order, because the decoder
 * rebuilds the payload by position from the stream.
 */
package com.selralor.core.client.grapple

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Starts a grapple session: carries the anchor position and all rope tuning
 * values the client uses for the swing.
 */
@Environment(EnvType.CLIENT)
data class GrappleStartPayload(
    val sessionId: Int,
    val anchorX: Double,
    val anchorY: Double,
    val anchorZ: Double,
    val ropeLength: Double,
    val swingSteerForce: Double,
    val ropeStiffness: Double,
    val radialDamping: Double,
    val maxPullPerTick: Double,
    val maxSpeed: Double,
    val reelRatePerTick: Double,
    val minRopeLength: Double,
    val releaseBoostMultiplier: Double,
    val attachKick: Double,
    val maxSwingTicks: Int,
    val hand: Int,
    val pumpAccel: Double,
    val sideAccel: Double,
    val descendRatePerTick: Double,
    val jumpReleaseSpeed: Double,
    val jumpReleaseLift: Double,
) : class_8710 {

    /**
     * Every instance returns the same shared ID, so all start payloads are routed as one message
     * type whatever their field values.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * JvmField exposes ID as a plain static field, so Java code reads it directly without a
         * getter.
         */
        @JvmField
        val ID: class_8710.class_9154<GrappleStartPayload> =
            class_8710.class_9154(GrappleChannels.START)

        /**
         * The encoder and decoder lambdas form a matched pair. Adding, removing or reordering a
         * field in one but not the other makes every later value come from the wrong bytes.
         */
        @JvmField
        val CODEC: class_9139<class_2540, GrappleStartPayload> = class_9139.method_56438(
            { payload: GrappleStartPayload, buf: class_2540 ->
                buf.method_10804(payload.sessionId)
                // The doubles from anchorX through attachKick are written in constructor order,
                // which is the order in which the decoder passes its readDouble results to the
                // constructor.
                buf.method_52940(payload.anchorX)
                buf.method_52940(payload.anchorY)
                buf.method_52940(payload.anchorZ)
                buf.method_52940(payload.ropeLength)
                buf.method_52940(payload.swingSteerForce)
                buf.method_52940(payload.ropeStiffness)
                buf.method_52940(payload.radialDamping)
                buf.method_52940(payload.maxPullPerTick)
                buf.method_52940(payload.maxSpeed)
                buf.method_52940(payload.reelRatePerTick)
                buf.method_52940(payload.minRopeLength)
                buf.method_52940(payload.releaseBoostMultiplier)
                buf.method_52940(payload.attachKick)
                // maxSwingTicks is written with the same call as sessionId, and the decoder reads
                // both with method_10816.
                buf.method_10804(payload.maxSwingTicks)
                // The decoder reads hand with readByte and widens it to Int, so only values from
                // -128 to 127 come back unchanged.
                buf.method_52997(payload.hand)
                buf.method_52940(payload.pumpAccel)
                buf.method_52940(payload.sideAccel)
                buf.method_52940(payload.descendRatePerTick)
                buf.method_52940(payload.jumpReleaseSpeed)
                // jumpReleaseLift is the last value written and the last one read, so nothing
                // follows it in the message.
                buf.method_52940(payload.jumpReleaseLift)
            },
            { buf: class_2540 ->
                GrappleStartPayload(
                    buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.method_10816(),
                    buf.readByte().toInt(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                )
            }
        )
    }
}
