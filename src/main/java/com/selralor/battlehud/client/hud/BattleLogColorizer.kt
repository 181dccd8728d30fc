package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327

/**
 * Colors a filtered battle-log line by:
 * - the actor or Pokémon it mentions (own = light blue, opponent = red),
 * - known move names ([BattleLogManager.moveColors]),
 * - known ability/item names, and
 * - a fixed set of battle keywords.
 *
 * Own/foe names come from [CobblemonClient.battle] (the `displayName` of each
 * actor and of each side's active Pokémon). They are rebuilt on [refresh].
 *
 * Matching is whole-word (never color a fragment of a larger word) and
 * case-insensitive.
 */
@Environment(EnvType.CLIENT)
object BattleLogColorizer {

    @Environment(EnvType.CLIENT)
    data class Segment(val text: String, val color: Int, val isMove: Boolean = false, val isName: Boolean = false)

    /** Bumped every time [refresh] actually rebuilds the match set. */
    var epoch: Long = 0L
        private set

    /**
     * ARGB with full alpha. The literal is a Long above Int.MAX_VALUE, hence toInt.
     */
    private const val POKE_OWN = 0xFF6FB0E0.toInt()      // light blue — your side
    private const val POKE_FOE = 0xFFE08484.toInt()      // red — opponent's side
    private const val ABILITY = 0xFFFFD050.toInt()
    private const val ITEM = 0xFFEC76B6.toInt()

    // Name colors the current match set was built from.
    private var cachedNameColors: Map<String, Int> = emptyMap()

    /** Names found in the current battle (ours + the foe's), → color. */
    private fun buildNameColors(): Map<String, Int> {
        val battle = CobblemonClient.battle ?: return emptyMap()
        val self = class_310.method_1551().field_1724?.method_5667()
        // The player's side is the one holding an actor with the player's uuid.
        val mySide = if (self != null && battle.side1.actors.any { a -> a.uuid == self }) battle.side1 else battle.side2
        val foeSide = if (mySide === battle.side1) battle.side2 else battle.side1

        val out = HashMap<String, Int>()
        // Actor names of each side.
        for (actor in mySide.actors) runCatching { actor.displayName.string }.getOrNull()?.let { if (it.isNotBlank()) out[it] = POKE_OWN }
        for (actor in foeSide.actors) runCatching { actor.displayName.string }.getOrNull()?.let { if (it.isNotBlank()) out[it] = POKE_FOE }
        // Plus the on-field Pokémon.
        for (ap in mySide.activeClientBattlePokemon) ap.battlePokemon?.displayName?.string?.let { out[it] = POKE_OWN }
        for (ap in foeSide.activeClientBattlePokemon) ap.battlePokemon?.displayName?.string?.let { out[it] = POKE_FOE }
        return out
    }

    // Rebuilt on reveal and on roster change.
    private var replacements: Map<String, Int> = emptyMap()
    private var sortedKeys: List<String> = emptyList()
    private var moveKeys: Set<String> = emptySet()
    private var nameKeys: Set<String> = emptySet()
    private var revealVersion = -1L

    /** Rebuild the match set from the roster names, the move colors, the
     *  learned ability/item names and the keywords, whenever the reveal
     *  version or the roster changed. */
    fun refresh() {
        val names = buildNameColors()
        // Skip the rebuild + bump when nothing that affects the match set
        // changed.
        if (BattleLogManager.revealVersion == revealVersion && names == cachedNameColors) return
        revealVersion = BattleLogManager.revealVersion
        cachedNameColors = names
        val m = HashMap<String, Int>()
        m.putAll(names)
        m.putAll(BattleLogManager.moveColors)
        moveKeys = HashSet(BattleLogManager.moveColors.keys)
        nameKeys = HashSet(names.keys)
        BattleLogManager.abilityIdsByName.keys.forEach { m[it] = ABILITY }
        BattleLogManager.itemIdsByName.keys.forEach { m[it] = ITEM }
        // Keywords go in last, so a keyword overrides a name, move, ability or item with the same
        // key. The isMove and isName flags still follow moveKeys and nameKeys, even when the color
        // came from a later map.
        m.putAll(KEYWORDS)
        replacements = m
        // Longest keys first, so a longer phrase wins over a key it contains.
        sortedKeys = m.keys.sortedByDescending { it.length }
        // Callers can compare epoch to tell whether colorize results they kept are still current.
        epoch++
    }

    /** Split [text] into colored segments (non-matching text takes [baseColor]). */
    fun colorize(text: String, baseColor: Int): List<Segment> {
        // Before the first rebuild, the whole text stays one segment in baseColor.
        if (text.isBlank() || replacements.isEmpty()) return listOf(Segment(text, baseColor))
        val out = ArrayList<Segment>()
        var i = 0
        var flush = 0
        while (i < text.length) {
            var matched = false
            for (key in sortedKeys) {
                if (i + key.length > text.length) continue
                if (!text.regionMatches(i, key, 0, key.length, ignoreCase = true)) continue
                // The start and end of the text count as spaces, so a key at either edge still
                // matches as a whole word.
                val prev = if (i > 0) text[i - 1] else ' '
                val next = if (i + key.length < text.length) text[i + key.length] else ' '
                // A failed boundary check falls through to shorter keys at the same position.
                if (prev.isLetterOrDigit() || next.isLetterOrDigit()) continue // whole-word only
                if (i > flush) out += Segment(text.substring(flush, i), baseColor)
                out += Segment(
                    text.substring(i, i + key.length),
                    replacements[key]!!,
                    isMove = key in moveKeys,
                    isName = key in nameKeys,
                )
                i += key.length
                flush = i
                matched = true
                break
            }
            // With no match here, the scan moves on by one character, and the character stays in
            // the pending plain run.
            if (!matched) i++
        }
        if (flush < text.length) out += Segment(text.substring(flush), baseColor)
        return out
    }

    /** Split on whitespace while keeping the separators, so wrapping can happen
     *  between words without ever cutting one. */
    private val WHITESPACE_BOUNDARY = Regex("(?<=\\s)|(?=\\s)")

    /** Pixel width of a segment; names and moves are measured in bold. */
    fun segWidth(tr: class_327, seg: Segment): Int =
        if (seg.isName || seg.isMove) tr.method_27525(class_2561.method_43470(seg.text).method_27692(class_124.field_1067)) else tr.method_1727(seg.text)

    /** Word-wrap colored [segments] to [maxWidth] while PRESERVING each segment's
     *  color. Returns the wrapped lines (each a list of colored segments); a move
     *  name is indivisible — if it alone exceeds [maxWidth] it gets its own
     *  line. */
    fun wrapSegments(tr: class_327, segments: List<Segment>, maxWidth: Int): List<List<Segment>> {
        val tokens = ArrayList<Segment>()
        for (s in segments) {
            if (s.isMove) {
                tokens += s // keep a move name whole — it must never split
            } else {
                // The lookarounds split at every whitespace character. For example, "a  b" becomes
                // "a", " ", " ", "b", and the empty parts are dropped below.
                for (part in s.text.split(WHITESPACE_BOUNDARY)) {
                    if (part.isNotEmpty()) tokens += Segment(part, s.color, s.isMove, s.isName)
                }
            }
        }
        val lines = ArrayList<List<Segment>>()
        var line = ArrayList<Segment>()
        var w = 0
        for (t in tokens) {
            val tw = segWidth(tr, t)
            // A token wider than maxWidth on an empty line is still added, so it overflows on a
            // line of its own.
            if (w + tw > maxWidth && line.isNotEmpty()) {
                lines += line
                line = ArrayList()
                w = 0
                // The whitespace token that caused the break is dropped rather than carried onto
                // the new line.
                if (t.text.isBlank()) continue // don't start a line with the space
            }
            line += t
            w += tw
        }
        if (line.isNotEmpty()) lines += line
        return lines
    }

    /** Generic battle vocabulary (names are added at runtime from the roster). */
    private val KEYWORDS: Map<String, Int> = mapOf(
        "critical hit" to ABILITY,
        "super effective" to 0xFF7BE07B.toInt(),
        "not very effective" to 0xFF80B0FF.toInt(),
        "no effect" to 0xFF888888.toInt(),
        "fainted" to 0xFFE08A8A.toInt(),
        "missed" to 0xFF888888.toInt(),
        "avoided" to 0xFF888888.toInt(),
        "burned" to 0xFFE07050.toInt(),
        "paralyzed" to 0xFFF0D040.toInt(),
        "poisoned" to 0xFFB070E0.toInt(),
        "asleep" to 0xFFB0B0FF.toInt(),
        "frozen" to 0xFF80D0E0.toInt(),
        "confused" to 0xFFE0C040.toInt(),
        "Terastallized" to ITEM,
        "Mega Evolved" to ITEM,
    )
}
