/*
 * Answers type-matchup questions on the client from a fixed chart. effectiveness multiplies the
 * attacking row's entries for each distinct defending type, with missing entries counting as 1.0.
 * weaknesses and resistances call effectiveness for each of the 18 types in TYPES order and keep
 * results above or below 1.0. The object holds only immutable maps.
 */
package com.selralor.battlehud.client.type

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.Locale

/**
 * Client-side copy of the 18-type effectiveness chart, keyed by the lowercase type names
 * ("fire", "water", ...). Only the non-neutral pairs are listed; every other pair is 1.0.
 *
 * Names are trimmed and lowercased before lookup, so "Fire" and "fire" are the same key. An
 * unknown attacking or defending type counts as neutral.
 */
@Environment(EnvType.CLIENT)
object ClientTypeChart {

    /** The 18 types in chart order; weakness and resistance lists follow this order. */
    private val TYPES = listOf(
        "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
        "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy",
    )

    /** Attacking type → (defending type → multiplier), non-neutral pairs only. */
    private val CHART: Map<String, Map<String, Double>> = mapOf(
        "normal" to mapOf("rock" to 0.5, "ghost" to 0.0, "steel" to 0.5),
        "fire" to mapOf(
            "fire" to 0.5, "water" to 0.5, "grass" to 2.0, "ice" to 2.0, "bug" to 2.0,
            "rock" to 0.5, "dragon" to 0.5, "steel" to 2.0,
        ),
        "water" to mapOf(
            "fire" to 2.0, "water" to 0.5, "grass" to 0.5, "ground" to 2.0, "rock" to 2.0,
            "dragon" to 0.5,
        ),
        "electric" to mapOf(
            "water" to 2.0, "electric" to 0.5, "grass" to 0.5, "ground" to 0.0, "flying" to 2.0,
            "dragon" to 0.5,
        ),
        "grass" to mapOf(
            "fire" to 0.5, "water" to 2.0, "grass" to 0.5, "poison" to 0.5, "ground" to 2.0,
            "flying" to 0.5, "bug" to 0.5, "rock" to 2.0, "dragon" to 0.5, "steel" to 0.5,
        ),
        "ice" to mapOf(
            "fire" to 0.5, "water" to 0.5, "grass" to 2.0, "ice" to 0.5, "ground" to 2.0,
            "flying" to 2.0, "dragon" to 2.0, "steel" to 0.5,
        ),
        "fighting" to mapOf(
            "normal" to 2.0, "ice" to 2.0, "poison" to 0.5, "flying" to 0.5, "psychic" to 0.5,
            "bug" to 0.5, "rock" to 2.0, "ghost" to 0.0, "dark" to 2.0, "steel" to 2.0,
            "fairy" to 0.5,
        ),
        "poison" to mapOf(
            "grass" to 2.0, "poison" to 0.5, "ground" to 0.5, "rock" to 0.5, "ghost" to 0.5,
            "steel" to 0.0, "fairy" to 2.0,
        ),
        "ground" to mapOf(
            "fire" to 2.0, "electric" to 2.0, "grass" to 0.5, "poison" to 2.0, "flying" to 0.0,
            "bug" to 0.5, "rock" to 2.0, "steel" to 2.0,
        ),
        "flying" to mapOf(
            "electric" to 0.5, "grass" to 2.0, "fighting" to 2.0, "bug" to 2.0, "rock" to 0.5,
            "steel" to 0.5,
        ),
        "psychic" to mapOf(
            "fighting" to 2.0, "poison" to 2.0, "psychic" to 0.5, "dark" to 0.0, "steel" to 0.5,
        ),
        "bug" to mapOf(
            "fire" to 0.5, "grass" to 2.0, "fighting" to 0.5, "poison" to 0.5, "flying" to 0.5,
            "psychic" to 2.0, "ghost" to 0.5, "dark" to 2.0, "steel" to 0.5, "fairy" to 0.5,
        ),
        "rock" to mapOf(
            "fire" to 2.0, "ice" to 2.0, "fighting" to 0.5, "ground" to 0.5, "flying" to 2.0,
            "bug" to 2.0, "steel" to 0.5,
        ),
        "ghost" to mapOf("normal" to 0.0, "psychic" to 2.0, "ghost" to 2.0, "dark" to 0.5),
        "dragon" to mapOf("dragon" to 2.0, "steel" to 0.5, "fairy" to 0.0),
        "dark" to mapOf(
            "fighting" to 0.5, "psychic" to 2.0, "ghost" to 2.0, "dark" to 0.5, "fairy" to 0.5,
        ),
        "steel" to mapOf(
            "fire" to 0.5, "water" to 0.5, "electric" to 0.5, "ice" to 2.0, "rock" to 2.0,
            "steel" to 0.5, "fairy" to 2.0,
        ),
        "fairy" to mapOf(
            "fire" to 0.5, "fighting" to 2.0, "poison" to 0.5, "dragon" to 2.0, "dark" to 2.0,
            "steel" to 0.5,
        ),
    )

    /**
     * Locale.ROOT keeps lowercasing independent of the default locale; under Turkish rules, for
     * example, "FIGHTING" would not lowercase to "fighting". trim lets " fire " match.
     */
    private fun key(name: String): String = name.trim().lowercase(Locale.ROOT)

    /**
     * Multiplier of [attackType] against a [def1] / [def2] defender: the product of both
     * matchups, so 0.0 is an immunity and 4.0 a double weakness. A blank or repeated second type
     * counts once.
     */
    fun effectiveness(attackType: String, def1: String, def2: String?): Double {
        // An unknown attacking type returns 1.0 before the defending names are even looked at.
        val row = CHART[key(attackType)] ?: return 1.0
        val d1 = key(def1)
        // The second type is dropped when it is null, blank after trimming, or the same as the
        // first. So ("Fire", "fire") counts fire once, and water against it gives 2.0, not 4.0.
        val d2 = def2?.let(::key)?.takeIf { it.isNotEmpty() && it != d1 }
        // Examples: ice against grass/ground is 2.0 × 2.0 = 4.0; fire against water/rock is 0.5 ×
        // 0.5 = 0.25; ground against fire/flying is 2.0 × 0.0 = 0.0.
        return (row[d1] ?: 1.0) * (d2?.let { row[it] } ?: 1.0)
    }

    /** Attacking types that hit [t1] / [t2] for more than neutral (2.0 or 4.0), in chart order. */
    fun weaknesses(t1: String, t2: String?): List<Pair<String, Double>> =
        TYPES.map { it to effectiveness(it, t1, t2) }.filter { it.second > 1.0 }

    /**
     * Attacking types that hit [t1] / [t2] for less than neutral (0.5, 0.25 or 0.0 for an
     * immunity), in chart order.
     */
    fun resistances(t1: String, t2: String?): List<Pair<String, Double>> =
        TYPES.map { it to effectiveness(it, t1, t2) }.filter { it.second < 1.0 }
}
