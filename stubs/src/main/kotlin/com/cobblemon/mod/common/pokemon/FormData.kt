// Stand-in for a form of a Cobblemon species: only what this mod reads.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.PotentialAbility
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType

class FormData(
    val name: String,
    val primaryType: ElementalType,
    val secondaryType: ElementalType? = null,
    val baseStats: Map<Stat, Int> = emptyMap(),
    val abilities: List<PotentialAbility> = emptyList(),
    /** Aspects that select this form (all must be present). */
    val aspects: List<String> = emptyList(),
    val baseScale: Float = 1f,
    val shoulderMountable: Boolean = false,
)
