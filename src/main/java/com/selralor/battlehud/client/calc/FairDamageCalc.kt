package com.selralor.battlehud.client.calc

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.stat.CobblemonStatProvider
import com.selralor.battlehud.client.hud.EffectiveTypes
import com.selralor.battlehud.client.hud.GimmickStore
import com.selralor.battlehud.client.type.ClientTypeChart
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import kotlin.math.floor

/**
 * Conservative first-hit damage estimate for the battle-HUD overlay.
 *
 * The defender's spread is unknown, so the displayed % is the range between
 * the frailest (0 IV / 0 EV / −nature) and the bulkiest (31 IV / 252 EV /
 * +nature) defender. Min/max include the 0.85–1.00 random roll.
 */
@Environment(EnvType.CLIENT)
object FairDamageCalc {

    fun estimate(
        attacker: Pokemon,
        attackerOffStage: Int,
        physical: Boolean,
        power: Int,
        moveType: ElementalType,
        defender: ClientBattlePokemon,
        defenderDefStage: Int,
        defenderHpFraction: Float,
        ctx: DamageContext = DamageContext(),
    ): DamageEstimate? {
        if (power <= 0) return null // status move — no damage to estimate

        // Effectiveness first: an immunity skips the rest.
        val (defPrimary, defSecondary) = EffectiveTypes.of(defender)
        val defType1 = defPrimary.name.lowercase()
        val defType2 = defSecondary?.name?.lowercase()
        val moveTypeId = moveType.name.lowercase()
        val effectiveness = ClientTypeChart.effectiveness(moveTypeId, defType1, defType2)
        // An immunity returns a 0% range with "Immune" and skips stat lookups, so it works even
        // when the defender's base stats are unknown.
        if (effectiveness == 0.0) return DamageEstimate(0.0f, 0.0f, "Immune", 0.0)
        // A move that the extreme weather makes fail does no damage and has no KO bracket.
        if (weatherMultiplier(ctx.weatherId, moveTypeId) == 0.0) return DamageEstimate(0.0f, 0.0f, "", effectiveness)

        val level = attacker.level
        val dLevel = defender.level

        val move = ctx.moveName ?: ""
        val moveKey = move.lowercase()
        val moveLower = moveKey.replace(" ", "")
        // The name is lowercased but may keep its space, so Body Press is matched both with and
        // without it.
        val bodyPress = moveKey == "body press" || moveKey == "bodypress"
        // Body Press and the Psyshock group are special-looking cases that still hit physical
        // Defense.
        val targetsPhysDef = bodyPress || physical || moveLower in PSYSHOCK_CLASS

        var stab = if (matchesType(attacker, moveType)) 1.5 else 1.0
        // Adaptability: a 2x flat STAB on types the attacker carries.
        if (stab > 1.0 && ctx.attackerAbilityId == "adaptability") stab = 2.0

        // Body Press uses the attacker's own Defense in place of Attack, still with the same stage
        // and multipliers.
        val offStat = if (bodyPress) {
            CobblemonStatProvider.getStatForPokemon(attacker, Stats.DEFENCE)
        } else {
            CobblemonStatProvider.getStatForPokemon(
                attacker,
                if (physical) Stats.ATTACK else Stats.SPECIAL_ATTACK,
            )
        }
        // The stage is applied to the raw stat first, then ability and item multipliers stack on
        // the staged value.
        val aEffBase = applyStage(offStat, attackerOffStage).toDouble()
        val aEff = aEffBase *
            abilityAttackMultiplier(ctx.attackerAbilityId, physical, ctx.attackerHpFraction, moveTypeId, ctx.weatherId) *
            itemAttackMultiplier(ctx.attackerItemId, physical)

        val base = defenderBaseStats(defender)
        val defStatKey = when {
            // Wonder Room swaps which defensive stat is read, not which one the move targets.
            targetsPhysDef -> if (ctx.wonderRoom) Stats.SPECIAL_DEFENCE else Stats.DEFENCE
            else -> if (ctx.wonderRoom) Stats.DEFENCE else Stats.SPECIAL_DEFENCE
        }
        // Without a base stat for this form or species there is nothing to scale, so no estimate
        // is shown.
        val defBase = base[defStatKey] ?: return null
        val hpBase = base[Stats.HP] ?: return null
        // Conservative screen: frailest defender (0/0/−) for the best case,
        // bulkiest (31/252/+) for the worst.
        val dFrail = applyStage(defenderStat(defBase, dLevel, iv = 0, ev = 0, natureMult = 0.9), defenderDefStage)
        val dBulky = applyStage(defenderStat(defBase, dLevel, iv = 31, ev = 252, natureMult = 1.1), defenderDefStage)

        val hpFrail = defenderHp(hpBase, dLevel, iv = 0, ev = 0)
        val hpBulky = defenderHp(hpBase, dLevel, iv = 31, ev = 252)

        // Base power pre-multipliers from ability, item, weather and terrain.
        val effectivePower = maxOf(
            power * abilityPowerMultiplier(
                ctx.attackerAbilityId, moveKey, moveTypeId, power, ctx.attackerHpFraction, effectiveness,
            ) * itemPowerMultiplier(ctx.attackerItemId, moveTypeId, effectiveness, physical) *
                weatherMultiplier(ctx.weatherId, moveTypeId) *
                terrainMultiplier(ctx.terrainId, moveTypeId, ctx.grounded, moveKey),
            1.0,
        )

        // Only STAB and type effectiveness remain here; weather, terrain, ability and item factors
        // are already in the power or attack.
        val modifier = stab * effectiveness
        // Multi-hit moves: per-hit damage times the min/max hit count — the %
        // is clamped to 999% for display, the KO bracket uses the raw damage.
        val hits = multiHitRange(moveKey)
        // The frailest Defense gives the high bound and the bulkiest gives the low one; both
        // attack and power are truncated to whole numbers.
        val baseMax = baseDamage(level, effectivePower.toInt().coerceAtLeast(1), aEff.toInt().coerceAtLeast(1), dFrail)
        val baseMin = baseDamage(level, effectivePower.toInt().coerceAtLeast(1), aEff.toInt().coerceAtLeast(1), dBulky)
        // The hit count multiplies the already floored per-hit damage, so each hit loses its own
        // fraction.
        val dmgMax = damage(baseMax, modifier, 1.0) * hits.second // best roll frailest
        val dmgMin = damage(baseMin, modifier, 0.85) * hits.first  // worst roll bulkiest

        // Each bound is divided by the HP of the same spread as its Defense, keeping the frail and
        // bulky cases separate.
        val pctMax = minOf(dmgMax * 100.0f / hpFrail, 999.0f)
        val pctMin = minOf(dmgMin * 100.0f / hpBulky, 999.0f)

        // The KO bracket gets the raw damage, not the 999% capped percentage.
        val ko = koBracket(dmgMin, dmgMax, hpFrail, hpBulky, defenderHpFraction)
        return DamageEstimate(pctMin, pctMax, ko, effectiveness)
    }

    /**
     * Attacker stat multipliers from the attacker's own ability.
     */
    private fun abilityAttackMultiplier(
        ability: String?,
        physical: Boolean,
        hp: Float,
        moveType: String,
        weather: String?,
    ): Double {
        if (ability == null) return 1.0
        return when (ability) {
            // Both double the stat on physical moves.
            "purepower", "hugepower" -> if (physical) 2.0 else 1.0
            "defeatist" -> if (hp <= 0.5f) 0.5 else 1.0
            "solarpower" -> if (!physical && (weather == "sunnyday" || weather == "desolateland")) 1.5 else 1.0
            "hustle" -> if (physical) 1.5 else 1.0
            "guts" -> 1.0
            "slowstart" -> 1.0
            "flowergift" -> if (physical && (weather == "sunnyday" || weather == "desolateland")) {
                FAIR_FLOWER_GIFT_MULTIPLIER
            } else {
                1.0
            }
            "gorillatactics" -> if (physical) FAIR_GORILLA_TACTICS_MULTIPLIER else 1.0
            else -> 1.0
        }
    }

    /** Flower Gift's physical boost in sun. */
    private const val FAIR_FLOWER_GIFT_MULTIPLIER = 1.5
    /** Gorilla Tactics' physical boost. */
    private const val FAIR_GORILLA_TACTICS_MULTIPLIER = 1.5

    /**
     * Base power multipliers from the attacker's ability.
     */
    private fun abilityPowerMultiplier(
        ability: String?,
        moveName: String,
        moveType: String,
        power: Int,
        hp: Float,
        eff: Double,
    ): Double {
        if (ability == null) return 1.0
        // Spaces are stripped so "fire punch" matches the spaceless keys in PUNCHING_MOVES and
        // BITING_MOVES.
        val moveKey = moveName.replace(" ", "")
        return when (ability) {
            "transistor" -> if (moveType == "electric") 1.3 else 1.0
            "technician" -> if (power <= 60) 1.5 else 1.0
            "sheerforce" -> 1.3
            "torrent" -> if (moveType == "water" && hp <= 0.333f) 1.5 else 1.0
            "tintedlens" -> if (eff in 1e-4..0.99) 2.0 else 1.0
            "reckless" -> 1.0
            "dragonsmaw" -> if (moveType == "dragon") 1.5 else 1.0
            "ironfist" -> if (moveKey in PUNCHING_MOVES) 1.2 else 1.0
            "strongjaw" -> if (moveKey in BITING_MOVES) 1.5 else 1.0
            "blaze" -> if (moveType == "fire" && hp <= 0.333f) 1.5 else 1.0
            "swarm" -> if (moveType == "bug" && hp <= 0.333f) 1.5 else 1.0
            "overgrow" -> if (moveType == "grass" && hp <= 0.333f) 1.5 else 1.0
            "megalauncher" -> 1.0
            "neuroforce" -> if (eff >= 2.0) 1.25 else 1.0
            // Adaptability is applied through STAB in [estimate].
            "adaptability" -> 1.0
            "sandforce" -> 1.0
            else -> 1.0
        }
    }

    /**
     * Attack stat multipliers from the held item; only the Choice items apply.
     */
    private fun itemAttackMultiplier(item: String?, physical: Boolean): Double {
        if (item == null) return 1.0
        return when (item) {
            "souldew" -> 1.0
            "thickclub" -> 1.0
            "choicespecs" -> if (!physical) 1.5 else 1.0
            "choiceband" -> if (physical) 1.5 else 1.0
            "lightball" -> 1.0
            "deepseatooth" -> 1.0
            else -> 1.0
        }
    }

    /**
     * Base power multipliers from the held item: type boosters 1.2x, Muscle
     * Band 1.1x on physical and Wise Glasses 1.1x on special moves, Life Orb 1.3x, Expert Belt
     * 1.2x on super-effective hits.
     */
    private fun itemPowerMultiplier(item: String?, moveType: String, eff: Double, physical: Boolean): Double {
        if (item == null) return 1.0
        return when (item) {
            "spelltag" -> if (moveType == "ghost") 1.2 else 1.0
            "fairyfeather" -> if (moveType == "fairy") 1.2 else 1.0
            "nevermeltice" -> if (moveType == "ice") 1.2 else 1.0
            "sharpbeak" -> if (moveType == "flying") 1.2 else 1.0
            "muscleband" -> if (physical) 1.1 else 1.0
            "magnet" -> if (moveType == "electric") 1.2 else 1.0
            "metalcoat" -> if (moveType == "steel") 1.2 else 1.0
            "hardstone" -> if (moveType == "rock") 1.2 else 1.0
            "dragonfang" -> if (moveType == "dragon") 1.2 else 1.0
            "metronome" -> 1.0
            "mysticwater" -> if (moveType == "water") 1.2 else 1.0
            "expertbelt" -> if (eff >= 2.0) 1.2 else 1.0
            "wiseglasses" -> if (!physical) 1.1 else 1.0
            "lifeorb" -> 1.3
            "blackglasses" -> if (moveType == "dark") 1.2 else 1.0
            "twistedspoon" -> if (moveType == "psychic") 1.2 else 1.0
            "miracleseed" -> if (moveType == "grass") 1.2 else 1.0
            "silverpowder" -> if (moveType == "bug") 1.2 else 1.0
            "silkscarf" -> if (moveType == "normal") 1.2 else 1.0
            "poisonbarb" -> if (moveType == "poison") 1.2 else 1.0
            "softsand" -> if (moveType == "ground") 1.2 else 1.0
            "blackbelt" -> if (moveType == "fighting") 1.2 else 1.0
            "charcoal" -> if (moveType == "fire") 1.2 else 1.0
            else -> 1.0
        }
    }

    /**
     * Sun and rain boost their type 1.5x and halve the opposing type; the
     * extreme weathers nullify the opposing type instead.
     */
    private fun weatherMultiplier(weather: String?, moveType: String): Double {
        if (weather == null) return 1.0
        return when (weather) {
            "sunnyday", "desolateland" -> when (moveType) {
                "fire" -> 1.5
                "water" -> if (weather == "desolateland") 0.0 else 0.5
                else -> 1.0
            }
            "primordialsea", "raindance" -> when (moveType) {
                "water" -> 1.5
                "fire" -> if (weather == "primordialsea") 0.0 else 0.5
                else -> 1.0
            }
            else -> 1.0
        }
    }

    private fun terrainMultiplier(
        terrain: String?,
        moveType: String,
        grounded: Boolean,
        moveName: String,
    ): Double {
        // Terrain only affects a grounded attacker; an absent terrain also means 1.0.
        if (terrain == null || !grounded) return 1.0
        return when (terrain) {
            "electricterrain" -> if (moveType == "electric") 1.3 else 1.0
            "grassyterrain" -> when {
                moveType == "grass" -> 1.3
                // The move id has no spaces, like the keys in GROUND_QUAKE_MOVES.
                moveName in GROUND_QUAKE_MOVES -> 0.5
                else -> 1.0
            }
            "mistyterrain" -> if (moveType == "dragon") 0.5 else 1.0
            "psychicterrain" -> if (moveType == "psychic") 1.3 else 1.0
            else -> 1.0
        }
    }

    // Min and max hit count; single-hit moves are (1, 1). Spaces are ignored on both sides.
    private fun multiHitRange(moveName: String): Pair<Int, Int> =
        MULTI_HIT_PROFILES.entries.firstOrNull { it.key.replace(" ", "") == moveName.replace(" ", "") }?.value ?: (1 to 1)

    /**
     * Lookups ignore spaces, so "triple dive" and "tripledive" both match either form of a key.
     */
    private val MULTI_HIT_PROFILES = mapOf(
        "bullet seed" to (2 to 5),
        "icicle spear" to (2 to 5),
        "rock blast" to (2 to 5),
        "pin missile" to (2 to 5),
        "spike cannon" to (2 to 5),
        "tail slap" to (2 to 5),
        "fury swipes" to (2 to 5),
        "scale shot" to (2 to 5),
        "arm thrust" to (2 to 5),
        "comet punch" to (2 to 5),
        "double slap" to (2 to 5),
        "fury attack" to (2 to 5),
        "barrage" to (2 to 5),
        "watershuriken" to (2 to 5),
        "water shuriken" to (2 to 5),
        "bone rush" to (2 to 5),
        "branch poke" to (2 to 5),
        // Always exactly two hits.
        "twineedle" to (2 to 2),
        "doublehit" to (2 to 2),
        "double hit" to (2 to 2),
        "double iron bash" to (2 to 2),
        "double kick" to (2 to 2),
        "doublekick" to (2 to 2),
        "dragondarts" to (2 to 2),
        "dragon darts" to (2 to 2),
        "gear grind" to (2 to 2),
        "dualchop" to (2 to 2),
        "dual chop" to (2 to 2),
        "dual wingbeat" to (2 to 2),
        "triple axel" to (3 to 3),
        "triple kick" to (3 to 3),
        "tripledive" to (3 to 3),
        "surging strikes" to (3 to 3),
        "population bomb" to (1 to 10),
    )

    /**
     * Keys have no spaces because they are matched against the space-stripped move name.
     */
    private val BITING_MOVES = setOf(
        "bite", "crunch", "icefang", "firefang", "thunderfang",
        "fishiousrend", "psychicfangs", "hyperfang", "bugbite",
        "poisonfang", "jawlock",
    )

    private val PUNCHING_MOVES = setOf(
        "firepunch", "icepunch", "thunderpunch", "drainpunch",
        "machpunch", "skyuppercut", "shadowpunch", "dynamicpunch",
        "focuspunch", "hammerarm", "icehammer", "meteormash",
        "bulletpunch", "poweruppunch", "plasmafists",
    )

    private val GROUND_QUAKE_MOVES = setOf(
        "earthquake", "magnitude", "bulldoze",
    )

    /** Special moves that hit the defender's physical Defense. */
    private val PSYSHOCK_CLASS = setOf("psyshock", "psystrike", "secretsword")

    /**
     * STAB check: a known Tera type overrides the attacker's form types.
     */
    private fun matchesType(attacker: Pokemon, moveType: ElementalType): Boolean {
        // A failed or empty Tera lookup falls through to the form's types; a known Tera type
        // decides STAB alone.
        runCatching { GimmickStore.teraTypeOf(attacker.uuid) }.getOrNull()
            ?.let { return it.equals(moveType.name, ignoreCase = true) }
        // If the form cannot be resolved, the species types are used instead.
        val form = runCatching { attacker.species.getForm(attacker.aspects) }.getOrNull()
        val primary = form?.primaryType ?: attacker.species.primaryType
        val secondary = if (form != null) form.secondaryType else attacker.species.secondaryType
        return primary.name == moveType.name || secondary?.name == moveType.name
    }

    private fun defenderBaseStats(defender: ClientBattlePokemon): Map<Stat, Int> {
        val baseStats = runCatching {
            // The form from the current aspects gives form-specific base stats; any failure falls
            // back to the species' own.
            defender.species.getForm(defender.state.currentAspects).baseStats
        }.getOrNull()
        return baseStats ?: defender.species.baseStats
    }

    /** stat × (2+s)/2 for s ≥ 0; stat × 2/(2−s) for s < 0. */
    private fun applyStage(stat: Int, stage: Int): Int {
        // Stages are clamped to ±6. At +2 a stat of 100 becomes 200, and at −1 it becomes
        // floor(100 × 2/3) = 66.
        val s = stage.coerceIn(-6, 6)
        val mult = if (s >= 0) (2.0 + s) / 2.0 else 2.0 / (2.0 - s)
        return maxOf(1, floor(stat * mult).toInt())
    }

    private fun defenderStat(base: Int, level: Int, iv: Int, ev: Int, natureMult: Double): Int {
        // Integer division drops EV remainders. At base 100 and level 50, 31/252 gives floor(294 ×
        // 0.5) + 5 = 152, then ×1.1 gives 167. 0/0 gives 105, then ×0.9 gives 94.
        val raw = floor((2 * base + iv + ev / 4) * level / 100.0) + 5
        return maxOf(1, floor(raw * natureMult).toInt())
    }

    private fun defenderHp(base: Int, level: Int, iv: Int, ev: Int): Int {
        // The nature never changes HP. At base 100 and level 50, 31/252 gives (394 × 50 / 100) +
        // 10 = 207.
        return ((2 * base + iv + ev / 4 + 100) * level / 100) + 10
    }

    private fun baseDamage(level: Int, power: Int, a: Int, d: Int): Int {
        // Level 50 gives 2 × 50 / 5 + 2 = 22. Then power 80, attack 150 and defense 100 give 22 ×
        // 80 × 150 / 100 / 50 + 2 = 54.
        val levelTerm = 2 * level / 5 + 2
        // Long math avoids int overflow on high-level attackers; the coerceAtLeast
        // guard keeps a defense stat of 0 from dividing by zero.
        val dmg = (levelTerm.toLong() * power * a) / d.coerceAtLeast(1) / 50 + 2
        return dmg.toInt()
    }

    /**
     * The result is floored and kept at least 1. With base 54, a 1.5 modifier and a 0.85 roll this
     * gives floor(68.85) = 68.
     */
    private fun damage(base: Int, modifier: Double, roll: Double): Int =
        maxOf(1, floor(base * modifier * roll).toInt())

    private fun koBracket(
        minDamage: Int,
        maxDamage: Int,
        hpFrail: Int,
        hpBulky: Int,
        hpFraction: Float,
    ): String {
        // Remaining HP is the spread's max HP scaled by the visible fraction, kept at least 1 so
        // the comparisons never test against 0.
        val curBulky = (hpBulky * hpFraction).toInt().coerceAtLeast(1)
        val curFrail = (hpFrail * hpFraction).toInt().coerceAtLeast(1)
        // minDamage (the worst-roll bulkiest bound) vs the current bulkiest HP:
        // a guaranteed OHKO must hold under the same conservative assumptions as the %.
        return when {
            minDamage >= curBulky -> "Guaranteed OHKO"
            // The checks run from strongest to weakest claim, so the first match wins. A possible
            // OHKO needs the best roll on the frailest defender.
            maxDamage >= curFrail -> "Possible OHKO"
            // The 2HKO and 3HKO brackets assume the best-case hit repeats against the frailest
            // current HP.
            maxDamage * 2 >= curFrail -> "2HKO"
            maxDamage * 3 >= curFrail -> "3HKO"
            else -> ""
        }
    }
}
