/*
 * Turns one filter tag string into a predicate over a Pokémon entity, and HELP holds the help text
 * listing the accepted tags. Bare flag words map to fixed checks. Any other tag is split into a
 * key and a value, and the value is parsed once, when the tag is parsed, then compared against
 * each entity. Label tags look up the species in ClientSpeciesIndex. Bad input throws
 * FilterParseException during parsing, not during matching.
 */
package com.selralor.core.client.chisel.filter

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Gender
import com.selralor.core.client.chisel.ClientSpeciesIndex
import com.selralor.core.client.chisel.PokemonChecks
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.function.Predicate

/**
 * Tags usable in filter expressions, e.g. `shiny`, `legendary`,
 * `species=pikachu`, `min_size=1.2`.
 */
@Environment(EnvType.CLIENT)
object FilterTags {

    /** Help text listing the tags this parser understands. */
    val HELP = listOf(
        "shiny, radiant, astral, legendary, mythical, ultra_beast, paradox, alpha, extreme_size",
        "species=<name>, form=<name>, type=<type>, gender=<male|female|genderless>",
        "aspect=<aspect>, label=<species label>",
        "min_size=<scale>, max_size=<scale>, min_level=<n>, max_level=<n>",
        "Combine with AND, OR, NOT and parentheses: (shiny OR radiant) AND type=fire",
    )

    /** Parses a single tag. Throws on invalid tags. */
    fun parse(tag: String): Predicate<PokemonEntity> {
        // Trimming and lowercasing first means every later branch sees lowercase input; for
        // example " Type=Fire " becomes "type=fire", and values like aspect names are compared in
        // this lowercase form.
        val t = tag.lowercase().trim()
        // Exact flag words are checked first; any other tag, including an unknown bare word, falls
        // through to key=value parsing, which rejects it.
        return when (t) {
            "shiny" -> Predicate<PokemonEntity> { e -> e.pokemon.shiny }
            "astral" -> hasAspect("astral")
            "radiant" -> hasAspect("radiant")
            "alpha" -> Predicate<PokemonEntity> { e ->
                runCatching { e.method_5841().method_12789(PokemonEntity.IS_ALPHA) }.getOrDefault(false)
            }
            "extreme_size" -> Predicate<PokemonEntity> { e -> PokemonChecks.isExtremeSize(e.pokemon) }
            // Legendary covers all ultra-rare classes from the species index.
            "legendary" -> hasAnyLabel("legendary", "mythical", "ultra_beast")
            "mythical" -> hasAnyLabel("mythical")
            "ultra_beast" -> hasAnyLabel("ultra_beast")
            "paradox" -> hasAnyLabel("paradox")
            else -> parseKeyValue(t)
        }
    }

    private fun parseKeyValue(tag: String): Predicate<PokemonEntity> {
        val eq = tag.indexOf('=')
        // An index of -1 (no '=') and an index of 0 (empty key, as in "=fire") are both rejected
        // here.
        if (eq <= 0) throw FilterParseException("Unknown tag '$tag'")
        // The split is at the first '=', so "aspect=a=b" gives key "aspect" and value "a=b".
        val key = tag.substring(0, eq).trim()
        val value = tag.substring(eq + 1).trim()
        // The value is checked after trimming, so "type=  " is rejected like "type=".
        if (value.isEmpty()) throw FilterParseException("Tag '$key=' needs a value")

        return when (key) {
            "species" -> {
                // Both sides are normalized, so "species=mr. mime" matches a species named "Mr.
                // Mime" through "mrmime".
                val wanted = normalize(value)
                Predicate<PokemonEntity> { e -> normalize(e.pokemon.species.name) == wanted }
            }
            "form" -> Predicate<PokemonEntity> { e -> e.pokemon.form.name.equals(value, ignoreCase = true) }
            "type" -> Predicate<PokemonEntity> { e -> e.pokemon.types.any { it.name.equals(value, ignoreCase = true) } }
            "aspect" -> hasAspect(value)
            "label" -> hasAnyLabel(value)
            "gender" -> {
                // Gender constants are matched by name ignoring case; an unmatched value fails at
                // parse time.
                val gender = Gender.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
                    ?: throw FilterParseException("Invalid gender '$value', expected male, female or genderless")
                Predicate<PokemonEntity> { e -> e.pokemon.gender == gender }
            }
            "min_size" -> { val v = number(key, value); Predicate<PokemonEntity> { e -> e.pokemon.scaleModifier >= v } }
            "max_size" -> { val v = number(key, value); Predicate<PokemonEntity> { e -> e.pokemon.scaleModifier <= v } }
            "min_level" -> { val v = integer(key, value); Predicate<PokemonEntity> { e -> level(e)?.let { it >= v } ?: false } }
            "max_level" -> { val v = integer(key, value); Predicate<PokemonEntity> { e -> level(e)?.let { it <= v } ?: false } }
            else -> throw FilterParseException("Unknown tag '$key'")
        }
    }

    /**
     * Matches if either the entity's own aspects or its Pokémon's aspects contain the exact
     * string.
     */
    private fun hasAspect(aspect: String): Predicate<PokemonEntity> =
        Predicate { e -> e.aspects.contains(aspect) || e.pokemon.aspects.contains(aspect) }

    private fun hasAnyLabel(vararg labels: String): Predicate<PokemonEntity> = Predicate { e ->
        val entry = ClientSpeciesIndex.get(e.pokemon.species.name)
        // An unindexed species or one with no labels yields false; one matching label is enough.
        entry?.labels?.let { set -> labels.any { it in set } } ?: false
    }

    /**
     * A failed call or a level of zero or below gives null, so both level predicates reject the
     * entity.
     */
    private fun level(entity: PokemonEntity): Int? =
        runCatching { entity.labelLevel() }.getOrNull()?.takeIf { it > 0 }

    /**
     * A bad number fails at parse time; "min_size=big" throws before any entity is tested.
     */
    private fun number(key: String, value: String): Float =
        value.toFloatOrNull() ?: throw FilterParseException("Invalid $key value '$value'")

    /**
     * Only whole numbers parse, so "min_level=1.5" throws.
     */
    private fun integer(key: String, value: String): Int =
        value.toIntOrNull() ?: throw FilterParseException("Invalid $key value '$value'")

    /**
     * Keeps only letters and digits after lowercasing, so "Farfetch'd" becomes "farfetchd".
     */
    fun normalize(name: String): String = name.lowercase().filter { it.isLetterOrDigit() }
}
