// Stand-in for Cobblemon's stat calculator: the ordinary stat formula, as this mod calls it.
package com.cobblemon.mod.common.pokemon.stat

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon

object CobblemonStatProvider {
    /** The stat from the form's base stat, IV, EV, level and (except HP) nature. */
    fun getStatForPokemon(pokemon: Pokemon, stat: Stat): Int {
        val base = pokemon.form.baseStats[stat] ?: 0
        val iv = pokemon.ivs.getEffectiveBattleIV(stat)
        val ev = pokemon.evs[stat] ?: 0
        val level = pokemon.level
        val core = (2 * base + iv + ev / 4) * level / 100
        if (stat == Stats.HP) return core + level + 10
        val nature = pokemon.effectiveNature
        val mult = when (stat) {
            nature.increasedStat -> if (nature.decreasedStat == stat) 1.0 else 1.1
            nature.decreasedStat -> 0.9
            else -> 1.0
        }
        return ((core + 5) * mult).toInt()
    }
}
