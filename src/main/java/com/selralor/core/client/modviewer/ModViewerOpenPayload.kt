/*
 * Server-to-client packet that opens the viewer on a target player, carrying the name, UUID, PC
 * box count, a warning text and the party list that ModViewerCache.loadPartyData consumes. CODEC's
 * writer and reader handle the fields in the same fixed order, so a new field must go into both
 * lambdas at the same position. The party list is written as a count followed by one
 * PokemonViewData record per entry. Unlike the box payload, it has no presence flags and no null
 * entries.
 */
package com.selralor.core.client.modviewer

import kotlin.jvm.JvmField
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C: open the ModViewer screen with the party team of the target player.
 */
@Environment(EnvType.CLIENT)
data class ModViewerOpenPayload(
    val targetPlayerName: String,
    val targetPlayerUuid: String,
    val totalPCBoxes: Int,
    val preCheckWarning: String,
    val pokemonList: List<PokemonViewData>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * The namespace and path form the identifier that ID wraps and that the packet is
         * registered and matched by.
         */
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_open")
        @JvmField
        val ID = class_8710.class_9154<ModViewerOpenPayload>(CHANNEL)

        @JvmField
        val CODEC: class_9139<class_2540, ModViewerOpenPayload> = class_9139.method_56438<class_2540, ModViewerOpenPayload>(
            { p, buf ->
                buf.method_10814(p.targetPlayerName)
                buf.method_10814(p.targetPlayerUuid)
                buf.method_53002(p.totalPCBoxes)
                buf.method_10814(p.preCheckWarning)
                // The count goes before the entries so the reader knows how many records follow; a
                // party of three writes 3 and then three encoded records.
                buf.method_53002(p.pokemonList.size)
                p.pokemonList.forEach { PokemonViewData.encode(buf, it) }
            },
            { buf ->
                ModViewerOpenPayload(
                    targetPlayerName = buf.method_19772(),
                    targetPlayerUuid = buf.method_19772(),
                    totalPCBoxes = buf.readInt(),
                    preCheckWarning = buf.method_19772(),
                    pokemonList = (0 until buf.readInt()).map { PokemonViewData.decode(buf) }
                )
            }
        )
    }
}
