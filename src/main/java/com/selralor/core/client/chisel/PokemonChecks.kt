/*
 * Groups yes/no predicates on a Pokémon, each reading only that Pokémon and, for size and IVs, the
 * current ChiselConfigs values. The config is read on every call, so changed thresholds apply
 * right away.
 */
package com.selralor.core.client.chisel

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.selralor.core.client.chisel.config.ChiselConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Yes/no checks on a Pokémon shared by the PC badges, tooltips, alerts and filters.
 *
 * Every check has the same `(Pokemon) -> Boolean` shape so it can be passed as a function
 * reference.
 */
@Environment(EnvType.CLIENT)
object PokemonChecks {

    /**
     * Exact, case-sensitive match against the Pokémon's aspects.
     */
    fun isAstral(pokemon: Pokemon): Boolean = pokemon.aspects.contains("astral")

    fun isRadiant(pokemon: Pokemon): Boolean = pokemon.aspects.contains("radiant")

    /** True when the current ability is one of the form's hidden abilities, compared by name. */
    fun hasHiddenAbility(pokemon: Pokemon): Boolean {
        val name = pokemon.ability.name
        // Only HiddenAbility entries of the current form count, matched by template name with case
        // ignored.
        return pokemon.form.abilities.any { it is HiddenAbility && it.template.name.equals(name, ignoreCase = true) }
    }

    /** Both thresholds are inclusive: a scale equal to either bound counts as extreme. */
    fun isExtremeSize(pokemon: Pokemon): Boolean {
        val cfg = ChiselConfigs.cfg
        val scale = pokemon.scaleModifier
        // Scales strictly between the two configured bounds are not extreme.
        return scale <= cfg.extremeSmallScale || scale >= cfg.extremeLargeScale
    }

    /**
     * Counts the permanent stats whose effective IV (hyper training included) is 31, as the PC
     * tooltip shows them.
     */
    fun hasHighIvs(pokemon: Pokemon): Boolean {
        val ivs = pokemon.ivs
        // Example: with highIvCount 3, IVs of 31/31/31/20/15/0 give three matches and return true.
        return Stats.PERMANENT.count { ivs.getEffectiveBattleIV(it) >= 31 } >= ChiselConfigs.cfg.highIvCount
    }

    /**
     * Any single mark is enough.
     */
    fun isMarked(pokemon: Pokemon): Boolean = pokemon.marks.any()

    /** A Pokémon without riding behaviours, or with none listed, cannot be ridden. */
    fun isRideable(pokemon: Pokemon): Boolean = !pokemon.riding.behaviours.isNullOrEmpty()

    fun isShoulderable(pokemon: Pokemon): Boolean = pokemon.form.shoulderMountable
}
