/*
 * Defines the client-to-server skill activation payload, its channel identifier and its codec. The
 * payload type identifier is built from the channel, and the codec pairs an encoder with a decoder
 * so the slot number crosses the network.
 */
package com.selralor.core.client.skills

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client-to-server request to activate a skill slot.
 *
 * It carries only the slot number, clamped to [MIN_SLOT]..[MAX_SLOT] when written.
 */
@Environment(EnvType.CLIENT)
data class SkillActivatePayload(val slot: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        const val MIN_SLOT = 1
        const val MAX_SLOT = 3

        @JvmField
        val CHANNEL: class_2960 = class_2960.method_60655("cobbleskills", "activate_skill")

        @JvmField
        val ID = class_8710.class_9154<SkillActivatePayload>(CHANNEL)

        /**
         * The encoder clamps before writing, so slot 5 is sent as 3 and slot 0 as 1. The decoder
         * reads one byte without clamping.
         */
        @JvmField
        val CODEC: class_9139<class_2540, SkillActivatePayload> = class_9139.method_56438<class_2540, SkillActivatePayload>(
            { p, buf -> buf.method_52997(p.slot.coerceIn(MIN_SLOT, MAX_SLOT)) },
            { buf -> SkillActivatePayload(buf.readByte().toInt()) },
        )
    }
}
