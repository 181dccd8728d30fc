/*
 * Server-to-client reply to a PC box page request, consumed by ModViewerCache.loadPCBoxData. The
 * list keeps one entry per slot, with null for an empty slot. CODEC writes the UUID, box index,
 * total box count and slot count in that order. Each slot then gets a presence boolean, followed
 * by its encoded data only when the slot is filled. The reader mirrors this order exactly, so both
 * lambdas must change together.
 */
package com.selralor.core.client.modviewer

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S2C: respond to a PC Box page request. */
@Environment(EnvType.CLIENT)
data class ModViewerPCBoxPayload(
    val targetPlayerUuid: String,
    val boxIndex: Int,
    val totalBoxes: Int,
    val pokemonList: List<PokemonViewData?>  // null = empty slot
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_pcbox")
        @JvmField
        val ID = class_8710.class_9154<ModViewerPCBoxPayload>(CHANNEL)

        @JvmField
        val CODEC: class_9139<class_2540, ModViewerPCBoxPayload> = class_9139.method_56438<class_2540, ModViewerPCBoxPayload>(
            { p, buf ->
                buf.method_10814(p.targetPlayerUuid)
                // boxIndex is the page this reply answers, and loadPCBoxData stores it as
                // currentBoxIndex.
                buf.method_53002(p.boxIndex)
                buf.method_53002(p.totalBoxes)
                buf.method_53002(p.pokemonList.size)
                // For slots [A, null] this writes size 2, true, A's record, then false, so empty
                // slots cost only one boolean.
                p.pokemonList.forEach { data: PokemonViewData? ->
                    buf.method_52964(data != null)
                    if (data != null) PokemonViewData.encode(buf, data)
                }
            },
            { buf ->
                ModViewerPCBoxPayload(
                    targetPlayerUuid = buf.method_19772(),
                    boxIndex = buf.readInt(),
                    totalBoxes = buf.readInt(),
                    pokemonList = (0 until buf.readInt()).map {
                        // The presence flag is read before any record, which keeps the stream
                        // aligned; a false flag consumes no further bytes for that slot.
                        if (buf.readBoolean()) PokemonViewData.decode(buf) else null
                    }
                )
            }
        )
    }
}
