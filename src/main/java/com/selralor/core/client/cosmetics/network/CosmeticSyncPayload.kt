/*
 * Carries one player's full set of equipped cosmetics, keyed by slot, and converts it to and from
 * a packet buffer through CODEC. encode writes the target UUID, then the entry count, then a slot
 * id string and a cosmetic id string for each entry. decode reads them back in exactly that order,
 * so the two methods must always change together.
 */
package com.selralor.core.client.cosmetics.network

import com.selralor.core.client.cosmetics.data.CosmeticSlot

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class CosmeticSyncPayload(
    val targetUuid: UUID,
    val equipped: Map<CosmeticSlot, String>
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = CosmeticClientPackets.COSMETIC_SYNC_ID

    companion object {
        val CODEC: class_9139<class_2540, CosmeticSyncPayload> = class_9139.method_56438(
            { payload, buf -> encode(buf, payload) },
            { buf -> decode(buf) }
        )

        private fun encode(buf: class_2540, payload: CosmeticSyncPayload) {
            buf.method_10797(payload.targetUuid)
            // The count is written first so decode knows how many id pairs follow; an empty map
            // writes zero and no pairs.
            buf.method_10804(payload.equipped.size)
            for ((slot, cosmeticId) in payload.equipped) {
                buf.method_10814(slot.id)
                buf.method_10814(cosmeticId)
            }
        }

        private fun decode(buf: class_2540): CosmeticSyncPayload {
            val uuid = buf.method_10790()
            val count = buf.method_10816()
            val equipped = mutableMapOf<CosmeticSlot, String>()
            repeat(count) {
                val slotId = buf.method_19772()
                val cosmeticId = buf.method_19772()
                // Entries with an unknown slot id are skipped
                CosmeticSlot.fromId(slotId)?.let { equipped[it] = cosmeticId }
            }
            return CosmeticSyncPayload(uuid, equipped)
        }
    }
}
