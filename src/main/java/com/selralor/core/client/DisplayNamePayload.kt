/*
 * Carries a player's UUID and display name as a class_8710 payload, tagged by ID built from
 * EclipseCoreClient.DISPLAY_NAME_ID; CODEC writes and reads both fields through a class_2540
 * buffer.
 */
package com.selralor.core.client

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Payload carrying a player's display name.
 */
@Environment(EnvType.CLIENT)
data class DisplayNamePayload(
    val playerUuid: UUID,
    val displayName: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID = class_8710.class_9154<DisplayNamePayload>(EclipseCoreClient.DISPLAY_NAME_ID)

        @JvmField
        val CODEC: class_9139<class_2540, DisplayNamePayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.playerUuid)
                // The decoder reads in the same order, UUID first and then the string, so these
                // two writes must not be swapped.
                buf.method_10814(payload.displayName)
            },
            { buf ->
                DisplayNamePayload(
                    buf.method_10790(),
                    buf.method_19772()
                )
            }
        )
    }
}
