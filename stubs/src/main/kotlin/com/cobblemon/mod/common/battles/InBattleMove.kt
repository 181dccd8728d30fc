// Stand-in for a move as a battle action request offers it: only what this mod reads.
package com.cobblemon.mod.common.battles

class InBattleMove(
    val id: String,
    var pp: Int = 0,
    var maxpp: Int = 0,
)
