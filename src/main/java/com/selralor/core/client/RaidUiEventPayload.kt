/*
 * Carries one UI event of a raid battle to the client: the battle id, an event type string and its
 * string arguments. CODEC writes id, type, argument count and then each argument, and the reader
 * consumes them in the same order, so a change to one side must be mirrored in the other.
 */
package com.selralor.core.client

import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Packet with a UI event of a raid battle.
 *
 * [eventType] identifies the kind of event and [args] are its arguments.
 */
@Environment(EnvType.CLIENT)
data class RaidUiEventPayload(
    val battleId: UUID,
    val eventType: String,
    val args: List<String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<RaidUiEventPayload> =
            class_8710.class_9154(EclipseCoreClient.RAID_UI_EVENT_ID)

        @JvmField
        val CODEC: class_9139<class_2540, RaidUiEventPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.battleId)
                buf.method_10814(payload.eventType)
                // The size goes before the arguments so the reader can rebuild a list of that
                // exact length.
                buf.method_53002(payload.args.size)
                payload.args.forEach { buf.method_10814(it) }
            },
            { buf ->
                val battleId = buf.method_10790()
                val eventType = buf.method_19772()
                val argCount = buf.readInt()
                // With a count of zero or below the range is empty, so args becomes an empty list.
                val args = (0 until argCount).map { buf.method_19772() }
                RaidUiEventPayload(battleId, eventType, args)
            }
        )
    }
}
