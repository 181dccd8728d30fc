/*
 * Works out each active Pokémon's effective Speed, either exact or as a range, and colours the
 * "SPE." value on its tile by how it compares with every live opposing active. plateValue is the
 * entry point, and render calls it for each tile in the stock layout. speedOf builds the raw stat
 * or range and applies one combined multiplier for stage, Choice Scarf, Tailwind and paralysis.
 * compare turns two ranges into a Verdict, and Trick Room flips it. Everything is read again from
 * CobblemonClient.battle, BattleInfoStore and the config on each call, and the object keeps no
 * mutable state.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.pokemon.stat.CobblemonStatProvider
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923
import kotlin.math.floor

/**
 * Speed comparison between each active and the opposing side's actives.
 *
 * Own party Pokémon use their real Speed stat from [CobblemonStatProvider]; anything else
 * (foes, allies not in the local party) uses the possible range at its level, from 0 IV / 0 EV
 * with a hindering nature up to 31 IV / 252 EV with a boosting one, as [RosterHoverTooltip] shows
 * it. Both are then adjusted by what the HUD tracks: the Speed stage from [BattleInfoStore],
 * paralysis, the side's Tailwind and a Choice Scarf (own party item, or the revealed item).
 *
 * The value is the effective Speed ("123", or "95-140" for a range); its colour says who moves
 * first: green when this Pokémon surely outspeeds every live opponent, red when it is surely
 * outsped, the theme accent on an exact tie and the theme's dim colour when the ranges overlap or
 * the opponents disagree. Under Trick Room the slower Pokémon moves first, so the verdict flips.
 */
@Environment(EnvType.CLIENT)
object SpeedCompareRenderer {

    /**
     * A 0xFF… literal is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the
     * low 32 bits, giving a negative Int that is the same ARGB colour with full alpha.
     */
    private const val FASTER_COLOR = 0xFF7BC04F.toInt()
    private const val SLOWER_COLOR = 0xFFE08484.toInt()

    /** Width kept free for the comparison at the inner end of a stock tile's status row. */
    private const val STOCK_RESERVED_W = 70

    /**
     * UNKNOWN covers both overlapping ranges and a set of opponents that give different verdicts.
     */
    private enum class Verdict { FASTER, SLOWER, TIE, UNKNOWN }

    /** Effective Speed bounds; min == max when the real stat is known. */
    private data class SpeedRange(val min: Int, val max: Int) {
        /**
         * A TIE can only come from two exact values, so this flag decides it in compare.
         */
        val exact: Boolean get() = min == max
        fun label(): String = if (exact) "$min" else "$min-$max"
    }

    /**
     * The text after "SPE." and its ARGB colour for [active], whose side is the local player's
     * when [left]. Null when the option is off, the slot is empty, its Speed can't be worked out
     * or no live opponent can be compared.
     */
    fun plateValue(active: ActiveClientBattlePokemon, left: Boolean, theme: BattleHudTheme): Pair<String, Int>? {
        if (!BattleHudClientConfigs.cfg.speedCompare) return null
        val battle = CobblemonClient.battle ?: return null
        val mine = speedOf(active) ?: return null
        val own = BattleInfoOverlay.playerSide(battle)
        // For the player's own tile the opponents are the other side. For a foe tile (left false)
        // the opponents are the player's own side.
        val opposing = if (left) (if (own === battle.side1) battle.side2 else battle.side1) else own
        // Fainted foes and empty slots are left out, as the damage estimate does.
        val foes = opposing.activeClientBattlePokemon
            .filter { (it.battlePokemon?.hpValue ?: 0f) > 0f }
            .mapNotNull { speedOf(it) }
        // Null here when every foe is fainted, an empty slot or has no usable Speed, so nothing is
        // drawn for this tile.
        if (foes.isEmpty()) return null
        // Only a room whose id lowercases to "trickroom" flips the verdict; any other room leaves
        // it as it is.
        val trickRoom = BattleInfoStore.field?.room?.id?.lowercase() == "trickroom"
        // toSet merges equal verdicts. For example {FASTER, FASTER} becomes {FASTER}, while
        // {FASTER, SLOWER} keeps two entries and becomes UNKNOWN below.
        val verdicts = foes.map { compare(mine, it, trickRoom) }.toSet()
        // Opponents that disagree (faster than one, slower than another) read as unknown.
        val verdict = verdicts.singleOrNull() ?: Verdict.UNKNOWN
        val color = when (verdict) {
            Verdict.FASTER -> FASTER_COLOR
            Verdict.SLOWER -> SLOWER_COLOR
            Verdict.TIE -> theme.accent
            Verdict.UNKNOWN -> theme.dim
        }
        // The label is always this Pokémon's own Speed; the opponents only choose the colour.
        return mine.label() to color
    }

    /**
     * Stock layout: "SPE. value" at the inner end of each tile's status row, where the type icons
     * leave [STOCK_RESERVED_W] px free (the right end of own tiles, the left end of foe tiles).
     */
    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
        // With no battle running, nothing is drawn.
        val battle = CobblemonClient.battle ?: return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val own = BattleInfoOverlay.playerSide(battle)
        val foe = if (own === battle.side1) battle.side2 else battle.side1
        // Tiles for formats with more than one Pokémon per side are compact, so the status row
        // sits at 18 px instead of 28 px.
        val isCompact = battle.battleFormat.battleType.pokemonPerSide > 1
        // left is true only for the player's own side, which plateValue uses to choose the
        // opponents and this loop uses to pick the tile's edge.
        for ((side, left) in listOf(own to true, foe to false)) {
            for (active in side.activeClientBattlePokemon) {
                if (active.battlePokemon == null) continue
                // An active with no tile rectangle is skipped.
                val rect = TileGeometry.rectFor(battle, active) ?: continue
                val (value, color) = plateValue(active, left, theme) ?: continue
                val label = "SPE."
                val labelW = tr.method_1727(label)
                // fullW is the label, a 3 px gap and the value, all at unscaled width.
                val fullW = labelW + 3 + tr.method_1727(value)
                // Scaled down only when the unit would overflow the reserved width.
                val scale = minOf(1f, (STOCK_RESERVED_W - 4f) / fullW)
                val unitW = fullW * scale
                val y = rect.y + (if (isCompact) 18f else 28f)
                // Own tiles are right-aligned 4 px from the right edge; foe tiles start 4 px from
                // the left edge.
                val x = if (left) rect.x + rect.w - 4f - unitW else rect.x + 4f
                val ms = context.method_51448()
                // The push is paired with the pop in finally, so the matrix stack stays balanced
                // even if drawing throws.
                ms.method_22903()
                try {
                    ms.method_46416(x, y, 0f)
                    ms.method_22905(scale, scale, 1f)
                    // The text is drawn at 0,0 after the translate so the scale also applies to
                    // the value's offset. labelW + 3 is therefore given at unscaled width.
                    context.method_51433(tr, label, 0, 0,
                        BattleHudDraw.withAlpha(BattleHudDraw.statLabelColor("spe"), alpha), true)
                    context.method_51433(tr, value, labelW + 3, 0, BattleHudDraw.withAlpha(color, alpha), true)
                } finally {
                    ms.method_22909()
                }
            }
        }
    }

    /** Verdict for [a] against [b]: who moves first, given possibly overlapping ranges. */
    private fun compare(a: SpeedRange, b: SpeedRange, trickRoom: Boolean): Verdict {
        // a.min > b.max means every value a can take is above every value b can take. For example
        // 95-140 against 80-90 gives FASTER.
        val v = when {
            a.min > b.max -> Verdict.FASTER
            a.max < b.min -> Verdict.SLOWER
            // Only two known, equal values are a real tie.
            a.exact && b.exact -> Verdict.TIE
            else -> Verdict.UNKNOWN
        }
        // Under Trick Room only FASTER and SLOWER swap; TIE and UNKNOWN stay the same.
        if (!trickRoom) return v
        return when (v) {
            Verdict.FASTER -> Verdict.SLOWER
            Verdict.SLOWER -> Verdict.FASTER
            else -> v
        }
    }

    /** Effective Speed bounds of [active], or null with no Pokémon or no base Speed. */
    private fun speedOf(active: ActiveClientBattlePokemon): SpeedRange? {
        val bp = active.battlePokemon ?: return null
        // Only a participating player's party is read; anything else falls back to the range.
        val partyPokemon = runCatching {
            if (class_310.method_1551().field_1724 == null) null
            else CobblemonClient.storage.party.findByUUID(bp.uuid)
        }.getOrNull()
        // A failed stat read gives null, which also falls back to the range.
        val exact = partyPokemon?.let { runCatching { CobblemonStatProvider.getStatForPokemon(it, Stats.SPEED) }.getOrNull() }
        val raw = if (exact != null) {
            SpeedRange(exact, exact)
        } else {
            // A missing or zero base Speed returns null, which drops a foe from the comparison or
            // hides this tile's value.
            val base = runCatching { bp.species.baseStats[Stats.SPEED] }.getOrNull()?.takeIf { it > 0 } ?: return null
            // The lower bound uses 0 IV, 0 EV and a 0.9 nature; the upper bound uses 31 IV, 252 EV
            // and a 1.1 nature.
            SpeedRange(RosterHoverTooltip.statAt(base, bp.level, 0, 0, 0.9), RosterHoverTooltip.statAt(base, bp.level, 31, 252, 1.1))
        }

        // All modifiers multiply into one factor, which is applied once at the end.
        var mult = stageMultiplier(stageOf(active))
        // The party item decides alone when the Pokémon is ours; otherwise the revealed item.
        val item = if (partyPokemon != null) {
            runCatching { class_7923.field_41178.method_10221(partyPokemon.heldItem().method_7909()).method_12832() }.getOrNull()
        } else {
            BattleInfoStore.itemFor(bp.uuid)
        }
        // Only underscores are removed before lowercasing, so "choice_scarf" and "ChoiceScarf"
        // both match.
        if (item?.replace("_", "")?.lowercase() == "choicescarf") mult *= 1.5
        if (hasTailwind(active)) mult *= 2.0
        val status = runCatching { bp.status?.showdownName }.getOrNull()
        // Example: stage +1 (1.5) with a Choice Scarf (1.5) gives 2.25, and paralysis on top gives
        // 1.125.
        if (status.equals("par", ignoreCase = true)) mult *= 0.5
        // With no modifier the raw value is returned unchanged, with no flooring.
        if (mult == 1.0) return raw
        // Each bound is floored on its own. For example 95-140 at ×1.5 becomes 142-210.
        return SpeedRange(floor(raw.min * mult).toInt(), floor(raw.max * mult).toInt())
    }

    /** The "spe" stage recorded for the tile, 0 when none. */
    private fun stageOf(active: ActiveClientBattlePokemon): Int {
        // If the PNX can't be read, the stage counts as 0.
        val pnx = runCatching { active.getPNX() }.getOrNull() ?: return 0
        // The first "spe" entry wins, and no entry means stage 0.
        return BattleInfoStore.statStagesFor(pnx).firstOrNull { it.stat == "spe" }?.stage ?: 0
    }

    /** Stage multiplier: +1 is 3/2, +6 is 4, −1 is 2/3, −6 is 1/4. */
    private fun stageMultiplier(stage: Int): Double {
        // Out-of-range stages are clamped, so +8 counts as +6 and gives 4.0.
        val s = stage.coerceIn(-6, 6)
        // +2 gives 4/2 = 2.0 and −2 gives 2/4 = 0.5.
        return if (s >= 0) (2 + s) / 2.0 else 2.0 / (2 - s)
    }

    /** Whether the snapshot shows Tailwind on the side holding [active]'s actor. */
    private fun hasTailwind(active: ActiveClientBattlePokemon): Boolean {
        // The side is found by looking for the actor's showdown id in each side's actor ids. An
        // unreadable id or no matching side means no Tailwind.
        val actorId = runCatching { active.actor.showdownId }.getOrNull() ?: return false
        val side = BattleInfoStore.field?.sides?.firstOrNull { actorId in it.actorShowdownIds } ?: return false
        return side.tailwind != null
    }
}
