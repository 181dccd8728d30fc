// Stand-in for Cobblemon's Pokémon move set: only what this mod calls.
package com.cobblemon.mod.common.api.moves

class MoveSet(private val moves: MutableList<Move> = mutableListOf()) {
    fun getMoves(): List<Move> = moves.toList()

    fun add(move: Move) {
        moves.add(move)
    }
}
