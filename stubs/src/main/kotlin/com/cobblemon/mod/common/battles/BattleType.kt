// Stand-in for Cobblemon's battle type (singles, doubles, ...): only what this mod reads.
package com.cobblemon.mod.common.battles

class BattleType(
    val pokemonPerSide: Int = 1,
    val actorsPerSide: Int = 1,
    val slotsPerActor: Int = 1,
)
