// Stand-in for the moves (and gimmicks) a battle action request offers one Pokémon: only what this mod reads.
package com.cobblemon.mod.common.battles

class ShowdownMoveset(val moves: List<InBattleMove> = emptyList()) {
    /** A battle gimmick (mega, tera, z-move, dynamax) by its id. */
    class Gimmick(val id: String)
}
