/*
 * Carries a single-slot cosmetic change for one player and converts it to and from a packet buffer
 * through CODEC. encode writes the target UUID, the slot id and the cosmetic id, and decode reads
 * them in the same order. Unlike the sync payload, the slot id stays a raw string here, so an
 * unknown slot is not filtered out when decoding.
 */
package com.selralor.core.client.cosmetics.network

import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class CosmeticUpdatePayload(
    val targetUuid: UUID,
    val slotId: String,
    val cosmeticId: String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = CosmeticClientPackets.COSMETIC_UPDATE_ID

    companion object {
        val CODEC: class_9139<class_2540, CosmeticUpdatePayload> = class_9139.method_56438(
            { payload, buf -> encode(buf, payload) },
            { buf -> decode(buf) }
        )

        private fun encode(buf: class_2540, payload: CosmeticUpdatePayload) {
            buf.method_10797(payload.targetUuid)
            buf.method_10814(payload.slotId)
            buf.method_10814(payload.cosmeticId)
        }

        private fun decode(buf: class_2540): CosmeticUpdatePayload {
            val uuid = buf.method_10790()
            val slotId = buf.method_19772()
            val cosmeticId = buf.method_19772()
            return CosmeticUpdatePayload(uuid, slotId, cosmeticId)
        }
    }
}
