/*
 * Turns a Pokémon's properties into colored text values for client-side display, one method per
 * property. Most methods chain colored pieces onto an empty or translated text, and colors come
 * either from fixed choices or from ratioColor fed a value divided by its maximum. Tags, the size
 * suffix, the minted note and the hidden-ability mark are added only when their condition holds.
 * Empty results become shared placeholder texts, except for evs, which returns null.
 */
package com.selralor.core.client.chisel

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

/**
 * Shared text rendering for Pokémon properties.
 */
@Environment(EnvType.CLIENT)
object PokemonFormats {

    /**
     * Null gives "?", and any gender other than male or female gets a neutral dot.
     */
    fun genderIcon(gender: Gender?): class_2561 = when (gender) {
        Gender.MALE -> colored("♂", ChiselColors.BLUE)
        Gender.FEMALE -> colored("♀", ChiselColors.PINK)
        null -> colored("?", ChiselColors.DARK_GRAY)
        else -> colored("●", ChiselColors.LIGHT_GRAY)
    }

    fun detailedName(pokemon: Pokemon): class_2561 {
        val name = class_2561.method_43473()
            .method_10852(genderIcon(pokemon.gender))
            .method_27693(" ")
            .method_10852(pokemon.species.translatedName.method_27661().method_27694 { it.method_36139(ChiselColors.WHITE) })
            .method_10852(colored(" Lv. ${pokemon.level}", ChiselColors.LIGHT_GRAY))

        // Only the first matching branch is added, so Astral outranks Radiant, which outranks
        // plain shiny; a shiny astral Pokémon shows only " ★ Astral".
        when {
            PokemonChecks.isAstral(pokemon) -> name.method_10852(colored(" ★ Astral", ChiselColors.ASTRAL))
            PokemonChecks.isRadiant(pokemon) -> name.method_10852(colored(" ★ Radiant", ChiselColors.RADIANT))
            pokemon.shiny -> name.method_10852(colored(" ★", ChiselColors.GOLD))
        }

        val size = pokemon.scaleModifier
        // An exact 1.0 adds nothing. A scale of 1.25 adds " (1.25)", and Locale.ROOT keeps the
        // decimal point whatever the client locale.
        if (size != 1.0F) {
            name.method_10852(colored(" (${String.format(Locale.ROOT, "%.2f", size)})", ChiselColors.TEAL))
        }
        return name
    }

    fun ivs(pokemon: Pokemon): class_2561 {
        val ivs = pokemon.ivs
        val statsText = joinTexts(Stats.PERMANENT, "/") { stat ->
            val value = ivs.getEffectiveBattleIV(stat)
            // Each IV is colored by its share of 31, so 31 gives 1.0 and 15 gives about 0.48.
            colored(value, ChiselColors.ratioColor(value.toFloat() / 31, *ChiselColors.POSITIVE))
        }
        val total = ivs.effectiveBattleTotal
        // 186 = six stats at the maximum IV of 31
        val percentage = total.toFloat() / 186

        return class_2561.method_43473().method_10852(statsText).method_27693(" ")
            .method_10852(colored("(", ChiselColors.DARK_GRAY))
            .method_10852(colored(formatPercentage(percentage.toDouble()), ChiselColors.ratioColor(percentage, *ChiselColors.POSITIVE)))
            .method_10852(colored(")", ChiselColors.DARK_GRAY))
    }

    fun evs(pokemon: Pokemon): class_2561? {
        val evs = pokemon.evs
        // A stat missing from the map counts as 0. With no positive EV the method returns null so
        // the caller can leave the line out.
        val nonZero = Stats.PERMANENT.filter { (evs[it] ?: 0) > 0 }
        if (nonZero.isEmpty()) return null

        val statsText = joinTexts(nonZero, ", ") { stat ->
            val value = evs[stat] ?: 0
            // Stats without an entry in STAT_ABBREVIATIONS fall back to their showdownId.
            val abbr = STAT_ABBREVIATIONS[stat] ?: stat.showdownId
            // The color uses the 252 per-stat ceiling, so 126 EVs gives 0.5, while the total is
            // shown against 510.
            colored("$value $abbr", ChiselColors.ratioColor(value.toFloat() / 252, *ChiselColors.POSITIVE))
        }
        val total = nonZero.sumOf { evs[it] ?: 0 }
        return class_2561.method_43473().method_10852(statsText)
            .method_10852(colored(" ($total/510)", ChiselColors.DARK_GRAY))
    }

    fun nature(pokemon: Pokemon): class_2561 {
        val nature = pokemon.effectiveNature
        val base = class_2561.method_43471(nature.displayName).method_27694 { it.method_36139(ChiselColors.WHITE) }
        val mintedNature = pokemon.mintedNature
        // The note appears only when a minted nature exists and differs from the original one,
        // which is then shown in gray after the effective nature.
        if (mintedNature != null && mintedNature != pokemon.nature) {
            base.method_10852(colored(" (minted, was ", ChiselColors.DARK_GRAY))
                .method_10852(class_2561.method_43471(pokemon.nature.displayName).method_27694 { it.method_36139(ChiselColors.LIGHT_GRAY) })
                .method_10852(colored(")", ChiselColors.DARK_GRAY))
        }
        return base
    }

    fun ability(pokemon: Pokemon): class_2561 {
        val ability = pokemon.ability
        val base = class_2561.method_43471(ability.displayName).method_27694 { it.method_36139(ChiselColors.WHITE) }
        if (PokemonChecks.hasHiddenAbility(pokemon)) {
            base.method_10852(colored(" (Hidden)", ChiselColors.GOLD))
        }
        return base
    }

    fun heldItem(pokemon: Pokemon): class_2561 {
        val stack = pokemon.heldItem()
        // An empty stack returns the shared NONE_TEXT rather than the stack's name.
        if (stack.method_7960()) return NONE_TEXT
        return stack.method_7964().method_27661().method_27694 { it.method_36139(ChiselColors.WHITE) }
    }

    fun form(pokemon: Pokemon): class_2561 = colored(pokemon.form.name, ChiselColors.WHITE)
    /**
     * The comparison is trimmed and case-insensitive, so " Normal " counts as the default form.
     */
    fun isDefaultForm(pokemon: Pokemon): Boolean = pokemon.form.name.trim().equals("normal", ignoreCase = true)
    /**
     * Friendship is colored by its share of 255, so 128 gives about 0.5.
     */
    fun friendship(pokemon: Pokemon): class_2561 = colored("${pokemon.friendship}/255", ChiselColors.ratioColor(pokemon.friendship / 255.0F, *ChiselColors.POSITIVE))

    fun rideStyles(pokemon: Pokemon): class_2561 {
        // Null behaviours give UNKNOWN_TEXT. The when below lists every RidingStyle without an
        // else, so a new style must be given a color here.
        val behaviours = pokemon.riding.behaviours ?: return UNKNOWN_TEXT
        return joinTexts(behaviours.keys, ", ") { style ->
            val color = when (style) {
                RidingStyle.LAND -> ChiselColors.GREEN
                RidingStyle.LIQUID -> ChiselColors.AQUA
                RidingStyle.AIR -> ChiselColors.PURPLE
            }
            colored(style.name.capitalizeFirst(), color)
        }
    }

    fun marks(pokemon: Pokemon): class_2561 = joinTexts(pokemon.marks, ", ") { mark ->
        val color = mark.titleColour?.toIntOrNull(16) ?: ChiselColors.WHITE
        mark.name.method_27661().method_27694 { it.method_36139(color) }
    }

    /**
     * Short labels for EV lines; a stat missing here is shown by its showdownId.
     */
    private val STAT_ABBREVIATIONS = mapOf(
        Stats.HP to "HP",
        Stats.ATTACK to "Atk",
        Stats.DEFENCE to "Def",
        Stats.SPECIAL_ATTACK to "SpA",
        Stats.SPECIAL_DEFENCE to "SpD",
        Stats.SPEED to "Spe",
    )
}
