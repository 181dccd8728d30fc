package com.selralor.core.client

import java.util.UUID

import kotlin.jvm.JvmField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C Payload: Register/Unregister a raid boss NPC entity on the client.
 *
 * The client uses this to track which entities are raid boss NPCs.
 */
@Environment(EnvType.CLIENT)
data class RaidBossNPCPayload(
    val battleId: UUID,
    val entityId: Int,
    val register: Boolean // true = register, false = unregister
) : class_8710 {

    /**
     * Every instance returns the shared ID built from EclipseCoreClient.RAID_BOSS_NPC_ID.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Exposed as a static field so Java callers can read it without going through the
         * companion.
         */
        @JvmField
        val ID: class_8710.class_9154<RaidBossNPCPayload> =
            class_8710.class_9154(EclipseCoreClient.RAID_BOSS_NPC_ID)

        @JvmField
        val CODEC: class_9139<class_2540, RaidBossNPCPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.battleId)
                // Field order is UUID, int, boolean, and the reader below must read them in that
                // same order, or every later field is misread.
                buf.method_53002(payload.entityId)
                buf.method_52964(payload.register)
            },
            { buf ->
                RaidBossNPCPayload(
                    battleId = buf.method_10790(),
                    entityId = buf.readInt(),
                    register = buf.readBoolean()
                )
            }
        )
    }
}
