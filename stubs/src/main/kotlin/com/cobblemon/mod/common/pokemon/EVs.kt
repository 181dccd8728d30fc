// Stand-in for a Cobblemon Pokémon's effort values: only what this mod reads, and a setter for tests.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat

class EVs {
    private val values = HashMap<Stat, Int>()

    operator fun get(stat: Stat): Int? = values[stat]

    operator fun set(stat: Stat, value: Int) {
        values[stat] = value
    }
}
