// Stand-in for a Cobblemon Pokémon's individual values: only what this mod reads, and a setter for tests.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats

class IVs {
    private val values = HashMap<Stat, Int>()

    /** Hyper-trained stats count as 31 in battle. */
    val hyperTrained: MutableSet<Stat> = mutableSetOf()

    operator fun set(stat: Stat, value: Int) {
        values[stat] = value
    }

    fun getEffectiveBattleIV(stat: Stat): Int = if (stat in hyperTrained) 31 else values[stat] ?: 0

    val effectiveBattleTotal: Int get() = Stats.PERMANENT.sumOf { getEffectiveBattleIV(it) }
}
