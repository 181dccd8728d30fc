/*
 * Defines the client-to-server request for one PC box of a target player, sent on the
 * eclipse_moderation viewer_reqbox channel. CODEC writes the UUID string and then the box index.
 * method_56479 returns the shared ID, which ties each instance to this codec.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S request to fetch a specific PC box.
 */
@Environment(EnvType.CLIENT)
data class ModViewerRequestBoxPayload(
    val targetPlayerUuid: String,
    val boxIndex: Int
) : class_8710 {

    companion object {
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_reqbox")
        @JvmField
        val ID = class_8710.class_9154<ModViewerRequestBoxPayload>(CHANNEL)
        @JvmField
        val CODEC: class_9139<class_2540, ModViewerRequestBoxPayload> = class_9139.method_56438(
            { payload: ModViewerRequestBoxPayload, buf: class_2540 ->
                buf.method_10814(payload.targetPlayerUuid)
                // The reader below must take the string and then the int in this same order, or
                // the fields are misread.
                buf.method_53002(payload.boxIndex)
            },
            { buf: class_2540 ->
                ModViewerRequestBoxPayload(
                    buf.method_19772(),
                    buf.readInt()
                )
            }
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
