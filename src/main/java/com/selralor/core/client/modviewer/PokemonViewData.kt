/*
 * Carries one Pokémon's summary fields on the client and turns them to and from a buffer. Encode
 * writes every field in a fixed order, and decode reads them back in that same order, so the two
 * methods must always change together.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540

@Environment(EnvType.CLIENT)
data class PokemonViewData(
    val species: String,
    val speciesId: String,
    val nickname: String,
    val level: Int,
    val shiny: Boolean,
    val ability: String,
    val nature: String,
    val ivs: IntArray,
    val evs: IntArray,
    val hyperTrainedIvs: IntArray,
    val moves: List<String>,
    val heldItem: String,
    val pokemonUuid: String,
    val form: String,
    val gender: String,
    val types: String,
    val location: String,
    val locked: Boolean
) {
    /**
     * Falls back to the species name when the nickname is an empty string.
     */
    val displayName: String get() = nickname.ifEmpty { species }

    @Environment(EnvType.CLIENT)
    companion object {
        /**
         * Writes each field with no tags, so the byte layout is defined only by the order of these
         * calls.
         */
        fun encode(buf: class_2540, data: PokemonViewData) {
            buf.method_10814(data.species)
            buf.method_10814(data.speciesId)
            buf.method_10814(data.nickname)
            buf.method_53002(data.level)
            buf.method_52964(data.shiny)
            buf.method_10814(data.ability)
            buf.method_10814(data.nature)
            // No length is written for these three arrays, because decode reads exactly six ints
            // for each one. Each array must therefore hold six entries.
            data.ivs.forEach { buf.method_53002(it) }
            data.evs.forEach { buf.method_53002(it) }
            data.hyperTrainedIvs.forEach { buf.method_53002(it) }
            // The move list is prefixed with its count. For example, four moves write 4 and then
            // four strings.
            buf.method_53002(data.moves.size)
            data.moves.forEach { buf.method_10814(it) }
            buf.method_10814(data.heldItem)
            buf.method_10814(data.pokemonUuid)
            buf.method_10814(data.form)
            buf.method_10814(data.gender)
            buf.method_10814(data.types)
            buf.method_10814(data.location)
            buf.method_52964(data.locked)
        }

        /**
         * Reads fields in exactly the order encode wrote them. Reordering either method misaligns
         * every later field.
         */
        fun decode(buf: class_2540): PokemonViewData {
            val species = buf.method_19772()
            val speciesId = buf.method_19772()
            val nickname = buf.method_19772()
            val level = buf.readInt()
            val shiny = buf.readBoolean()
            val ability = buf.method_19772()
            val nature = buf.method_19772()
            val ivs = IntArray(6) { buf.readInt() }
            val evs = IntArray(6) { buf.readInt() }
            val hyperIvs = IntArray(6) { buf.readInt() }
            val moveCount = buf.readInt()
            // A count of zero or less gives an empty list, because the range is empty.
            val moves = (0 until moveCount).map { buf.method_19772() }
            val heldItem = buf.method_19772()
            val pokemonUuid = buf.method_19772()
            val form = buf.method_19772()
            val gender = buf.method_19772()
            val types = buf.method_19772()
            val location = buf.method_19772()
            val locked = buf.readBoolean()
            return PokemonViewData(
                species, speciesId, nickname, level, shiny, ability, nature,
                ivs, evs, hyperIvs, moves, heldItem, pokemonUuid, form, gender, types, location, locked
            )
        }
    }
}
