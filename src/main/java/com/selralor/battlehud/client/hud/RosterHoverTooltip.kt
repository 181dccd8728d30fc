/*
 * Builds and draws the hover tooltip for one battle roster entry. `render` asks `buildLines` for a
 * list of (text, ARGB colour) pairs, then sizes a panel to fit them, keeps it on screen and draws
 * it. `buildLines` combines the roster entry, the currently active battle Pokémon matched to it,
 * the party storage (for own Pokémon) and `BattleInfoStore` (abilities, moves and usage counts
 * keyed by battle UUID). The result holds name, types and level, status, stats or stat ranges,
 * ability, revealed moves with remaining PP, and the defensive type matchup. The object keeps no
 * mutable state between calls.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.stat.CobblemonStatProvider
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.type.ClientTypeChart
import kotlin.math.floor
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
object RosterHoverTooltip {

    /** The six battle stats shown in the tooltip (no accuracy/evasion). */
    private val STAT_IDS: List<Stats> = listOf(
        Stats.HP,
        Stats.ATTACK,
        Stats.DEFENCE,
        Stats.SPECIAL_ATTACK,
        Stats.SPECIAL_DEFENCE,
        Stats.SPEED,
    )

    /**
     * Panel width is the widest line as measured by `tr` plus 14 (7 px padding on each side,
     * matching the text x offset). Height is 10 px per line plus 8.
     */
    fun render(
        context: class_332,
        tr: class_327,
        entry: RosterEntry,
        isOwn: Boolean,
        mouseX: Int,
        mouseY: Int,
        screenW: Int,
        screenH: Int,
    ) {
        val theme = BattleHudClientConfigs.theme()
        val lines = buildLines(entry, isOwn, theme)
        if (lines.isEmpty()) return

        val w = (lines.maxOf { tr.method_1727(it.first) } + 14)
        val h = (lines.size * 10 + 8)
        // Place to the right of the cursor; flip left/up if near a screen edge.
        var tx = mouseX + 12
        var ty = mouseY - 4
        // Flips to the left of the cursor when the panel would pass the right edge. For example,
        // with mouseX 500, w 120 and screenW 600, 512 + 120 > 598, so tx becomes 500 - 120 - 12 =
        // 368.
        if (tx + w > screenW - 2) tx = mouseX - w - 12
        if (tx < 2) tx = 2
        if (ty + h > screenH - 2) ty = (screenH - h - 2)
        // Applied last, so when the panel is taller than the screen its top stays at 2 and the
        // bottom overflows.
        if (ty < 2) ty = 2

        val alpha = HudAlpha.hud()
        val ms = context.method_51448()
        // The call here and the one in `finally` are paired, so the stack of `ms` stays balanced
        // even if drawing throws. The 450 offset on the third axis is applied only between them.
        ms.method_22903()
        ms.method_46416(0f, 0f, 450f)
        try {
            BattleHudDraw.panel(context, tx, ty, w, h, theme, alpha, false)
            lines.forEachIndexed { idx, (text, color) ->
                context.method_51433(tr,
                    text, tx + 7, ty + 4 + idx * 10,
                    BattleHudDraw.withAlpha(color, alpha), true,
                )
            }
        } finally {
            ms.method_22909()
        }
    }

    /**
     * Sections are appended in a fixed order and blank lines act as separators. An unseen entry
     * yields two placeholder lines, and an unresolvable species id yields one; both return early.
     */
    private fun buildLines(entry: RosterEntry, isOwn: Boolean, theme: BattleHudTheme): List<Pair<String, Int>> {
        val lines = mutableListOf<Pair<String, Int>>()
        if (!entry.seen) {
            lines += "???" to theme.dim
            lines += "Not yet revealed" to theme.dim
            return lines
        }

        val species = resolveSpecies(entry.species)
        if (species == null) {
            lines += "Unknown species" to theme.dim
            return lines
        }
        val name = species.translatedName.string
        val battle = CobblemonClient.battle
        // Searches only the active Pokémon of the chosen side: the player's side for own entries,
        // otherwise whichever side is not the player's. It matches by species id string, so a
        // benched entry gives null, and if two active Pokémon share a species the first one wins.
        // With no battle running, this is also null.
        val liveBp: ClientBattlePokemon? = battle?.let {
            val ownSide = BattleInfoOverlay.playerSide(it)
            val side = if (isOwn) ownSide
                       else if (ownSide == it.side1) it.side2 else it.side1
            side.activeClientBattlePokemon
                .mapNotNull { ap -> ap.battlePokemon }
                .firstOrNull { bp -> bp.species.resourceIdentifier.toString() == entry.species }
        }
        val uuid = liveBp?.uuid
        // Prefer the battle's effective types over the species' types.
        val pair = liveBp?.let { EffectiveTypes.of(it) }
        val t1 = pair?.first?.name ?: species.primaryType.name
        // When live types exist, their second type is used even if it is null. A changed typing
        // can therefore show a single type where the species has two.
        val t2 = if (pair != null) pair.second?.name else species.secondaryType?.name
        val level = liveBp?.level

        // Name + effective type + level.
        val nameColor = if (isOwn) 0xFF7BC04F.toInt() else 0xFFE08484.toInt()
        lines += name to nameColor
        val typeStr = if (t2 != null) "$t1 / $t2" else t1
        lines += (typeStr + (level?.let { " \u2022 Lv $it" } ?: "")) to theme.dim

        // Lifestatus line.
        if (entry.fainted) lines += "Fainted" to 0xFFE08484.toInt()
        if (entry.active)  lines += "Active"  to 0xFFFFD764.toInt()

        // Stats, or the possible stat range when the real values aren't available.
        if (level != null) {
            lines += "" to theme.dim
            if (isOwn) {
                // For our own Pokémon we can read true values from the live storage object.
                val partyPokemon = liveBp?.uuid?.let { runCatching { CobblemonClient.storage.party.findByUUID(it) }.getOrNull() }
                if (partyPokemon != null) {
                    lines += "Stats" to theme.dim
                    for (sid in STAT_IDS) {
                        // A stat that throws is skipped rather than aborting the list.
                        val v = runCatching { CobblemonStatProvider.getStatForPokemon(partyPokemon, sid) }.getOrNull() ?: continue
                        lines += "${statShort(sid)}  $v" to theme.text
                    }
                } else {
                    // Fall back to the possible range when the party Pokémon is unavailable.
                    lines += "Possible stats (min - max)" to theme.dim
                    appendStatBracket(lines, species, level, theme)
                }
            } else {
                lines += "Possible stats (min - max)" to theme.dim
                appendStatBracket(lines, species, level, theme)
            }
        }

        // ── Ability ────────────────────────────────────────────────────────────
        lines += "" to theme.dim
        if (isOwn) {
            // Own party — read the actual equipped ability.
            val partyPokemon = liveBp?.uuid?.let { runCatching { CobblemonClient.storage.party.findByUUID(it) }.getOrNull() }
            val abilityKey = runCatching { partyPokemon?.ability?.displayName }.getOrNull()
            val abilityId = runCatching { partyPokemon?.ability?.name }.getOrNull()
            val translated = abilityKey?.let { runCatching { class_2561.method_43471(it).string }.getOrNull() }
            // Untranslated keys fall back to the title-cased ability id.
            val abilityName = if (!translated.isNullOrBlank() && !translated.startsWith("cobblemon.")) translated
                              else abilityId?.let { id ->
                                  id.replace('_', ' ').replace('-', ' ').split(' ').joinToString(" ") { cap(it) }
                              }
            if (!abilityName.isNullOrBlank()) lines += "Ability: $abilityName" to 0xFFFFD050.toInt()
        } else {
            // Opponent — a revealed ability takes priority.
            val revealed = uuid?.let { BattleInfoStore.abilityFor(it) }
            if (revealed != null) {
                lines += "Ability: ${prettyAbility(revealed)}" to 0xFFFFD050.toInt()
            } else {
                val possible = possibleAbilityNames(species)
                if (possible.isNotEmpty()) {
                    lines += "Possible: ${possible.joinToString(" / ")}" to 0xFFFFD050.toInt()
                }
            }
        }

        // ── Revealed moves ─────────────────────────────────────────────────────
        if (uuid != null) {
            val moves = BattleInfoStore.revealedMovesFor(uuid)
            if (moves.isNotEmpty()) {
                lines += "" to theme.dim
                lines += "Revealed moves" to theme.dim
                for (moveId in moves) {
                    val tmpl = runCatching { Moves.getByName(moveId) }.getOrNull() ?: continue
                    // Forces full opacity and keeps only the low 24 bits of the move type's hue.
                    val color = 0xFF000000.toInt() or (tmpl.elementalType.hue and 0xFFFFFF)
                    val used = BattleInfoStore.moveUsageFor(uuid, moveId)
                    // Remaining PP is the template's PP minus recorded uses, floored at 0. For
                    // example, PP 15 with 17 uses shows "PP 0/15".
                    val ppLeft = (tmpl.pp - used).coerceAtLeast(0)
                    lines += "${tmpl.displayName.string} (PP $ppLeft/${tmpl.pp})" to color
                }
            } else if (!isOwn) {
                lines += "" to theme.dim
                lines += "No moves seen yet" to theme.dim
            }
        }

        // Defensive matchup.
        val e1 = t1.lowercase()
        val e2 = t2?.lowercase()
        val weak = ClientTypeChart.weaknesses(e1, e2).filter { it.second > 1.0 }
        val resist = ClientTypeChart.resistances(e1, e2)
        val immune = resist.filter { it.second == 0.0 }
        // Multipliers are bucketed by range: exactly 0.0 means immune, 0.0001–0.25 means quarter
        // and 0.26–0.99 means half. A value outside these ranges appears in no resistance line.
        val resistHalf = resist.filter { it.second in 0.26..0.99 }
        val resistQuarter = resist.filter { it.second in 0.0001..0.25 }
        if (weak.isNotEmpty() || resist.isNotEmpty()) {
            lines += "" to theme.dim
            if (weak.isNotEmpty()) {
                // ≥4.0 counts as x4, and 2.0–3.99 counts as x2.
                val x4 = weak.filter { it.second >= 4.0 }.joinToString(", ") { cap(it.first) }
                val x2 = weak.filter { it.second in 2.0..3.99 }.joinToString(", ") { cap(it.first) }
                if (x4.isNotEmpty()) lines += "x4 weak: $x4" to 0xFFFF7777.toInt()
                if (x2.isNotEmpty()) lines += "x2 weak: $x2" to 0xFFE0C064.toInt()
            }
            if (immune.isNotEmpty()) {
                lines += "Immune: " + immune.joinToString(", ") { cap(it.first) } to 0xFFC0C0E0.toInt()
            }
            if (resistQuarter.isNotEmpty()) {
                lines += "x¼ resist: " + resistQuarter.joinToString(", ") { cap(it.first) } to 0xFF7BC0FF.toInt()
            }
            if (resistHalf.isNotEmpty()) {
                lines += "x½ resist: " + resistHalf.joinToString(", ") { cap(it.first) } to 0xFF80B0FF.toInt()
            }
        }
        return lines
    }

    /**
     * "HP " is padded to three characters so the values line up with the other abbreviations. Any
     * other stat uses the first three characters of its identifier's `method_12832` string.
     */
    private fun statShort(stat: Stat): String = when (stat) {
        Stats.HP              -> "HP "
        Stats.ATTACK          -> "Atk"
        Stats.DEFENCE         -> "Def"
        Stats.SPECIAL_ATTACK  -> "SpA"
        Stats.SPECIAL_DEFENCE -> "SpD"
        Stats.SPEED           -> "Spe"
        else                  -> stat.identifier.method_12832().take(3)
    }

    /**
     * Integer maths truncates at each division. Base 100, level 50, IV 31, EV 252: (200 + 31 + 63
     * + 100) × 50 / 100 = 197, plus 10 gives 207. With 0 IV and EV: 300 × 50 / 100 + 10 = 160.
     */
    private fun hpAt(base: Int, level: Int, iv: Int, ev: Int): Int =
        ((2 * base + iv + ev / 4 + 100) * level / 100) + 10

    /**
     * Base 100 at level 50 gives 200 × 50 / 100 + 5 = 105 at 0/0, and × 0.9 floors to 94. At
     * 31/252 it gives 294 × 50 / 100 + 5 = 152, and × 1.1 floors to 167. The result is never below
     * 1.
     */
    fun statAt(base: Int, level: Int, iv: Int, ev: Int, natureMult: Double): Int {
        val pre = ((2 * base + iv + ev / 4) * level / 100) + 5
        return Math.max(1, floor(pre * natureMult).toInt())
    }

    /**
     * Upper-cases only the first character, so callers needing title case split into words first.
     */
    private fun cap(s: String) = s.replaceFirstChar { it.uppercase() }

    /** Possible ability names parsed from [species]'s ability pool. */
    private fun possibleAbilityNames(species: Species): List<String> {
        // The set removes duplicate display names while keeping the pool's order. An entry whose
        // template or translation throws is skipped.
        val pool = runCatching { species.abilities }.getOrNull() ?: return emptyList()
        val seen = mutableSetOf<String>()
        for (potential in pool) {
            runCatching {
                val key = potential.template.displayName
                val raw = class_2561.method_43471(key).string
                val name = if (raw.isNotBlank() && !raw.startsWith("cobblemon.")) raw
                           else cap(potential.template.name.replace('_', ' '))
                if (name.isNotBlank()) seen.add(name)
            }
        }
        return seen.toList()
    }

    /**
     * Convert a raw ability ID (e.g. "static") to its display name via the translation key,
     * falling back to the title-cased ID.
     */
    private fun prettyAbility(id: String): String {
        val translated = runCatching {
            val key = "cobblemon.ability.$id"
            class_2561.method_43471(key).string
        }.getOrNull()
        return if (!translated.isNullOrBlank() && !translated.startsWith("cobblemon.")) translated
               else id.replace('_', ' ').replace('-', ' ').split(' ').joinToString(" ") { cap(it) }
    }

    /**
     * Append "possible stats" bracket lines (0 IV/EV with hindering nature vs.
     * max IV/EV with boosting nature) for all six battle stats.  No accuracy/evasion.
     */
    private fun appendStatBracket(
        lines: MutableList<Pair<String, Int>>,
        species: Species,
        level: Int,
        theme: BattleHudTheme,
    ) {
        for (sid in STAT_IDS) {
            // A missing or zero base stat omits that stat's line.
            val base = species.baseStats[sid]?.takeIf { it != 0 } ?: continue
            // The minimum uses 0 IV/EV with a 0.9 nature; the maximum uses 31 IV/252 EV with a 1.1
            // nature. HP ignores the nature factor.
            val min = if (sid == Stats.HP) hpAt(base, level, 0, 0)   else statAt(base, level, 0, 0, 0.9)
            val max = if (sid == Stats.HP) hpAt(base, level, 31, 252) else statAt(base, level, 31, 252, 1.1)
            lines += "${statShort(sid)}  $min - $max" to theme.text
        }
    }

    private fun resolveSpecies(speciesId: String): Species? {
        if (speciesId.isBlank()) return null
        // An id that fails to parse gives null rather than an exception, as does a failed species
        // lookup below.
        val id: class_2960 = runCatching { class_2960.method_12829(speciesId) }.getOrNull()
            ?: return null
        return runCatching { PokemonSpecies.getByIdentifier(id) }.getOrNull()
    }
}
