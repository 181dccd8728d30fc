/*
 * Carries the outcome of a viewer action on the eclipse_moderation:viewer_result channel: a
 * success flag, a message and whether the screen should close. Its companion supplies the channel,
 * the payload ID returned by method_56479, and a codec pairing a writer with a reader over those
 * three fields.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class ModViewerActionResultPayload(
    val success: Boolean,
    val message: String,
    val closeScreen: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_result")
        @JvmField val ID = class_8710.class_9154<ModViewerActionResultPayload>(CHANNEL)
        @JvmField val CODEC: class_9139<class_2540, ModViewerActionResultPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_52964(payload.success)
                buf.method_10814(payload.message)
                buf.method_52964(payload.closeScreen)
            },
            { buf ->
                val success = buf.readBoolean()
                val message = buf.method_19772()
                val closeScreen = buf.readBoolean()
                ModViewerActionResultPayload(success, message, closeScreen)
            }
        )
    }
}
