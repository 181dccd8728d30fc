/*
 * Defines a client-side network payload that carries one Pokémon's edit options and current
 * values, identified by a UUID string, and converts it to and from a packet buffer. CODEC's
 * encoder writes the fields in a fixed order, and its decoder reads them back in that same order.
 * Lists carry an int count before their strings. The three stat arrays carry no length, so both
 * sides assume six ints each. Any field added or reordered must change both lambdas in the same
 * way, because the stream has no tags to realign on.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
data class ModViewerEditDataPayload(
    val pokemonUuid: String,
    val legalAbilities: List<String>,
    val legalMoves: List<String>,
    val legalNatures: List<String>,
    val legalTeras: List<String>,
    val legalBalls: List<String>,
    val legalForms: List<String>,
    val possibleGenders: List<String>,
    val canEditAbility: Boolean,
    val canEditShiny: Boolean,
    val canEditIVs: Boolean,
    val canEditMoves: Boolean,
    val canEditEVs: Boolean,
    val canEditHyperIVs: Boolean,
    val canEditHeldItem: Boolean,
    val canEditNature: Boolean,
    val canEditTera: Boolean,
    val canEditNickname: Boolean,
    val canEditLevel: Boolean,
    val canEditGender: Boolean,
    val canEditFriendship: Boolean,
    val canEditBall: Boolean,
    val canEditForm: Boolean,
    val requireTicket: Boolean,
    val currentAbility: String,
    val currentShiny: Boolean,
    val currentIVs: IntArray,
    val currentEVs: IntArray,
    val currentHyperIVs: IntArray,
    val currentMoves: List<String>,
    val currentHeldItem: String,
    val currentNature: String,
    val currentTera: String,
    val currentNickname: String,
    val currentLevel: Int,
    val currentGender: String,
    val currentFriendship: Int,
    val currentBall: String,
    val currentForm: String
) : class_8710 {

    /**
     * Returns the shared ID, which ties every instance to the CHANNEL identifier.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        /**
         * Built from a namespace and a path; the peer must use the identical pair for the payload
         * to be matched.
         */
        val CHANNEL: class_2960 = class_2960.method_60655("eclipse_moderation", "viewer_editdata_v2")
        /**
         * JvmField exposes ID and CODEC as plain static fields, so Java-side registration can read
         * them without companion getters.
         */
        @JvmField val ID: class_8710.class_9154<ModViewerEditDataPayload> = class_8710.class_9154(CHANNEL)

        /**
         * Writes an int count followed by each string, so an empty list costs only the four-byte
         * zero.
         */
        private fun writeList(buf: class_2540, list: List<String>) {
            buf.method_53002(list.size)
            list.forEach { buf.method_10814(it) }
        }

        /**
         * Mirrors writeList: it reads the count, then exactly that many strings; a negative count
         * makes List() throw.
         */
        private fun readList(buf: class_2540): List<String> {
            val size = buf.readInt()
            return List(size) { buf.method_19772() }
        }

        /**
         * The encoder and decoder lambdas are positional mirrors, and the whole layout relies on
         * matching order.
         */
        @JvmField
        val CODEC: class_9139<class_2540, ModViewerEditDataPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_10814(payload.pokemonUuid)
                // The seven option lists go out in constructor order: abilities, moves, natures,
                // teras, balls, forms, genders.
                writeList(buf, payload.legalAbilities); writeList(buf, payload.legalMoves); writeList(buf, payload.legalNatures)
                writeList(buf, payload.legalTeras); writeList(buf, payload.legalBalls); writeList(buf, payload.legalForms)
                writeList(buf, payload.possibleGenders)
                // Sixteen booleans follow, fifteen canEdit flags and then requireTicket, matching
                // the sixteen readBoolean calls in the decoder.
                buf.method_52964(payload.canEditAbility); buf.method_52964(payload.canEditShiny); buf.method_52964(payload.canEditIVs)
                buf.method_52964(payload.canEditMoves); buf.method_52964(payload.canEditEVs); buf.method_52964(payload.canEditHyperIVs)
                buf.method_52964(payload.canEditHeldItem); buf.method_52964(payload.canEditNature); buf.method_52964(payload.canEditTera)
                buf.method_52964(payload.canEditNickname); buf.method_52964(payload.canEditLevel); buf.method_52964(payload.canEditGender)
                buf.method_52964(payload.canEditFriendship); buf.method_52964(payload.canEditBall); buf.method_52964(payload.canEditForm)
                buf.method_52964(payload.requireTicket)
                buf.method_10814(payload.currentAbility); buf.method_52964(payload.currentShiny)
                // No length is written here, so each array must hold exactly six ints; a
                // five-element IV array would shift every later read by four bytes.
                payload.currentIVs.forEach { buf.method_53002(it) }; payload.currentEVs.forEach { buf.method_53002(it) }; payload.currentHyperIVs.forEach { buf.method_53002(it) }
                // Unlike the arrays, the current moves carry a count, so any number of moves
                // round-trips.
                writeList(buf, payload.currentMoves)
                buf.method_10814(payload.currentHeldItem); buf.method_10814(payload.currentNature); buf.method_10814(payload.currentTera)
                buf.method_10814(payload.currentNickname); buf.method_53002(payload.currentLevel); buf.method_10814(payload.currentGender)
                buf.method_53002(payload.currentFriendship); buf.method_10814(payload.currentBall); buf.method_10814(payload.currentForm)
            },
            { buf ->
                val uuid = buf.method_19772()
                // The lists are read into locals first, in the writer's order, before the
                // constructor call begins.
                val abilities = readList(buf); val moves = readList(buf); val natures = readList(buf)
                val teras = readList(buf); val balls = readList(buf); val forms = readList(buf); val genders = readList(buf)
                // Kotlin evaluates arguments left to right, so the inline reads consume the buffer
                // in exactly the order the encoder wrote it.
                ModViewerEditDataPayload(
                    uuid, abilities, moves, natures, teras, balls, forms, genders,
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.method_19772(), buf.readBoolean(),
                    IntArray(6) { buf.readInt() }, IntArray(6) { buf.readInt() }, IntArray(6) { buf.readInt() },
                    readList(buf),
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readInt(),
                    buf.method_19772(), buf.readInt(), buf.method_19772(), buf.method_19772()
                )
            }
        )
    }
}
