/*
 * Describes which Showdown ids sit on the ally side and which on the enemy side of one raid
 * battle, as a client payload. CODEC writes the battle id, then each list as a count followed by
 * its strings, and reads them back in that same order. ID ties the payload to RAID_SIDE_CONFIG_ID.
 */
package com.selralor.core.client

import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Side configuration packet (allies and enemies) of a raid battle.
 */
@Environment(EnvType.CLIENT)
data class RaidSideConfigPayload(
    val battleId: UUID,
    val allyShowdownIds: List<String>,
    val enemyShowdownIds: List<String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        @JvmField
        val ID: class_8710.class_9154<RaidSideConfigPayload> =
            class_8710.class_9154(EclipseCoreClient.RAID_SIDE_CONFIG_ID)

        @JvmField
        val CODEC: class_9139<class_2540, RaidSideConfigPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10797(payload.battleId)
                // Each list is prefixed by its size so the reader knows where the ally strings end
                // and the enemy section begins.
                buf.method_53002(payload.allyShowdownIds.size)
                for (id in payload.allyShowdownIds) buf.method_10814(id)
                buf.method_53002(payload.enemyShowdownIds.size)
                for (id in payload.enemyShowdownIds) buf.method_10814(id)
            },
            { buf ->
                val battleId = buf.method_10790()
                val allyCount = buf.readInt()
                val allies = ArrayList<String>()
                // A count of zero or less leaves the list empty, because repeat then runs no
                // times.
                repeat(allyCount) { allies.add(buf.method_19772()) }
                val enemyCount = buf.readInt()
                val enemies = ArrayList<String>()
                repeat(enemyCount) { enemies.add(buf.method_19772()) }
                RaidSideConfigPayload(battleId, allies, enemies)
            }
        )
    }
}
