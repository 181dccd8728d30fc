/*
 * Holds one client-built edit request for a Pokémon and turns it to and from bytes. The request
 * names the target player and Pokémon, a ticket reference and notes, and a full set of replacement
 * values for the Pokémon's attributes. CODEC writes the fields in a fixed order: strings via
 * method_10814 and ints via method_53002. It reads them back in that same order with method_19772
 * and readInt. ID is built from CHANNEL, and method_56479 returns it.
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
 * As a data class with IntArray fields, equals and hashCode compare the stat arrays by reference,
 * so two payloads holding equal values in different arrays are not equal.
 */
@Environment(EnvType.CLIENT)
data class ModViewerApplyEditPayload(
    val targetPlayerUuid: String,
    val pokemonUuid: String,
    val ticketRef: String,
    val notes: String,
    val newAbility: String,
    val newShiny: Int,
    val newIVs: IntArray,
    val newEVs: IntArray,
    val newHyperIVs: IntArray,
    val newMoves: List<String>,
    val newHeldItem: String,
    val newNature: String,
    val newTera: String,
    val newNickname: String,
    val newLevel: Int,
    val newGender: String,
    val newFriendship: Int,
    val newBall: String,
    val newForm: String
) : class_8710 {
    @Environment(EnvType.CLIENT)
    companion object {
        /**
         * ID wraps this identifier, so changing the namespace or path changes which receiver the
         * payload is matched to.
         */
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_applyedit_v2")

        @JvmField
        val ID: class_8710.class_9154<ModViewerApplyEditPayload> = class_8710.class_9154(CHANNEL)

        /** Sentinel value for "clear this field". */
        const val CLEAR_TOKEN = "~CLEAR~"

        // Each IV/EV/hyper-IV array is written without a length and read back as exactly 6 ints.
        @JvmField
        val CODEC: class_9139<class_2540, ModViewerApplyEditPayload> = class_9139.method_56438({ p, buffer ->
            buffer.method_10814(p.targetPlayerUuid)
            buffer.method_10814(p.pokemonUuid)
            buffer.method_10814(p.ticketRef)
            buffer.method_10814(p.notes)
            buffer.method_10814(p.newAbility)
            buffer.method_53002(p.newShiny)
            // Callers must pass exactly 6 entries per array, because the reader always takes 6. A
            // 5-entry IV array would make the reader take the first EV as the sixth IV.
            p.newIVs.forEach { buffer.method_53002(it) }
            p.newEVs.forEach { buffer.method_53002(it) }
            p.newHyperIVs.forEach { buffer.method_53002(it) }
            // The count goes first so the reader knows how many strings follow. An empty list
            // writes 0.
            buffer.method_53002(p.newMoves.size)
            p.newMoves.forEach { buffer.method_10814(it) }
            buffer.method_10814(p.newHeldItem)
            buffer.method_10814(p.newNature)
            buffer.method_10814(p.newTera)
            buffer.method_10814(p.newNickname)
            buffer.method_53002(p.newLevel)
            buffer.method_10814(p.newGender)
            buffer.method_53002(p.newFriendship)
            buffer.method_10814(p.newBall)
            buffer.method_10814(p.newForm)
        }, { buffer ->
            val targetPlayerUuid = buffer.method_19772()
            val pokemonUuid = buffer.method_19772()
            val ticketRef = buffer.method_19772()
            val notes = buffer.method_19772()
            val newAbility = buffer.method_19772()
            val newShiny = buffer.readInt()
            // The IntArray initializer runs for indices 0 to 5 in order, so values come back in
            // the order they were written.
            val newIVs = IntArray(6) { buffer.readInt() }
            val newEVs = IntArray(6) { buffer.readInt() }
            val newHyperIVs = IntArray(6) { buffer.readInt() }
            val moveCount = buffer.readInt()
            // A count of 0 or less gives an empty range, so the list comes back empty.
            val newMoves = (0 until moveCount).map { buffer.method_19772() }
            val newHeldItem = buffer.method_19772()
            val newNature = buffer.method_19772()
            val newTera = buffer.method_19772()
            val newNickname = buffer.method_19772()
            val newLevel = buffer.readInt()
            val newGender = buffer.method_19772()
            val newFriendship = buffer.readInt()
            val newBall = buffer.method_19772()
            val newForm = buffer.method_19772()
            // The arguments are positional and must follow the constructor's declaration order.
            ModViewerApplyEditPayload(
                targetPlayerUuid, pokemonUuid, ticketRef, notes, newAbility, newShiny,
                newIVs, newEVs, newHyperIVs, newMoves, newHeldItem, newNature, newTera,
                newNickname, newLevel, newGender, newFriendship, newBall, newForm
            )
        })
    }
    /**
     * Returns the shared companion ID, so every instance reports the same type.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
