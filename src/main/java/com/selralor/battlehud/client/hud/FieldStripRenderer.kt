/*
 * Draws a strip of labelled chips for the active battle field effects, reading the snapshot from
 * BattleInfoStore and the current Cobblemon battle on every frame. render calls rebuildRows only
 * when the snapshot, battle or theme object changes by identity. It then lays out a centred global
 * row and per-side rows placed below the actor tiles. While a render runs, each drawn chip's
 * rectangle goes into frameHits, and at the end of the render that list is published as hits,
 * which hitTest reads. The name and colour helpers map effect ids, including several spellings of
 * one weather or terrain, to display labels and ARGB colours.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.FieldEffect
import com.selralor.battlehud.api.HazardEffect
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * The strip under the boss bars showing active field effects as [BattleHudDraw.chip]s:
 * battle-global turn / weather / terrain / room / gravity in a centred row, and each
 * side's screens / tailwind / hazards in a row anchored to that side's screen edge,
 * below the actor tiles. Chip rects from the last render are kept for [hitTest].
 */
@Environment(EnvType.CLIENT)
object FieldStripRenderer {

    /**
     * Horizontal gap between chips; a row of n chips adds it n-1 times to its width.
     */
    private const val CHIP_GAP = 3
    /** Vertical gap below the centred global row. */
    private const val ROW_GAP = 3
    /** Fixed chip height, so a hit-rect is a plain band regardless of label. */
    private const val CHIP_H = 12

    /**
     * Weather ids in this set show "∞" instead of a countdown and never go through timed.
     */
    private val PRIMAL = setOf("primordialsea", "desolateland", "deltastream")

    /**
     * Screen rectangle, effect id and label of one drawn chip; hitTest checks both edges
     * inclusively, so a chip at x=10 with w=20 matches mx from 10 through 30.
     */
    @Environment(EnvType.CLIENT)
    data class ChipHit(val x: Int, val y: Int, val w: Int, val h: Int, val id: String, val label: String)

    /**
     * Replaced whole with a fresh copy at the end of each render, never mutated, so a reader on
     * another thread sees either the old list or the new one.
     */
    @Volatile private var hits: List<ChipHit> = emptyList()
    /**
     * Scratch list that the two row-drawing helpers fill during a single render; render clears it
     * first.
     */
    private val frameHits = ArrayList<ChipHit>()

    // Rows are rebuilt only when the snapshot, battle or theme instance changes.
    private var cachedField: BattleSnapshot? = null
    private var cachedBattle: ClientBattle? = null
    private var cachedTheme: BattleHudTheme? = null
    /**
     * Chips keep the widths measured with the text renderer at rebuild time, so layout does not
     * re-measure labels every frame.
     */
    private var cachedGlobal: List<Chip> = emptyList()
    private var cachedSideRows: List<SideRow> = emptyList()

    /** First chip under the cursor from the most recent render, or null. */
    fun hitTest(mx: Int, my: Int): ChipHit? =
        hits.firstOrNull { mx in it.x..(it.x + it.w) && my in it.y..(it.y + it.h) }

    /**
     * Expected to run every frame; alpha scales the row panels to 70% of its value and is passed
     * on to each chip.
     */
    fun render(context: class_332, client: class_310, theme: BattleHudTheme, alpha: Float = 1f) {
        frameHits.clear()
        // With no snapshot, hits are emptied and cachedField is reset, so the next snapshot forces
        // a rebuild even if it is the same object as before.
        val field = BattleInfoStore.field ?: run {
            hits = emptyList(); cachedField = null; return
        }
        val tr = client.field_1772
        val battle = CobblemonClient.battle
        // The comparisons are by identity, so rows refresh only when a new snapshot, battle or
        // theme object appears, not when an existing one changes its contents.
        if (field !== cachedField || battle !== cachedBattle || theme !== cachedTheme) {
            rebuildRows(field, battle, client, theme, tr)
        }
        val cx = client.method_22683().method_4486() / 2
        // The global row starts below the boss bars plus a further 14 px.
        var y = HudInsets.topClearOfBossBars(2) + 12 + 2

        if (cachedGlobal.isNotEmpty()) y = drawCenteredRowWithHits(context, tr, theme, cachedGlobal, cx, y, alpha)

        // Per-side rows go one band below the lowest actor tile (plus the space its extras take).
        if (battle != null && cachedSideRows.isNotEmpty()) {
            val cfg = BattleHudClientConfigs.cfg
            val stackBottom: Int
            val augH: Int
            // Window mode takes the lower of the two sides' stack bottoms from TileGeometry and
            // allows a fixed 14 px for extras.
            if (TileGeometry.windowMode) {
                stackBottom = maxOf(
                    TileGeometry.stackBottom(battle, true),
                    TileGeometry.stackBottom(battle, false),
                )
                augH = 14
            } else {
                // Tiles are compact when more than one Pokémon fights per side.
                val pokemonPerSide = battle.battleFormat.battleType.pokemonPerSide
                val isCompact = pokemonPerSide > 1
                val tileH = if (isCompact) TileGeometry.STOCK_COMPACT_TILE_H else TileGeometry.STOCK_TILE_H
                val vSpacing = if (isCompact) TileGeometry.STOCK_COMPACT_V_SPACING else TileGeometry.STOCK_V_SPACING
                // Example: in doubles pokemonPerSide is 2, so tiles are compact and the bottom is
                // the inset, plus one compact tile height, plus one compact spacing.
                stackBottom = TileGeometry.STOCK_VERTICAL_INSET + tileH + (pokemonPerSide - 1) * vSpacing
                // Extras below stock tiles: 12 + 14 = 26 px, or 50 px when stat stages are shown.
                augH = 12 + (if (cfg.statStages) 24 else 0) + 14
            }
            // All side rows share this y; left or right anchoring keeps them apart.
            val sideYStart = stackBottom + augH + 2
            for (row in cachedSideRows) {
                drawSideAnchoredRowWithHits(context, tr, theme, row.chips, row.anchorLeft, sideYStart, alpha)
            }
        }
        hits = ArrayList(frameHits)
    }

    @Environment(EnvType.CLIENT)
    private data class Chip(val label: String, val color: Int, val id: String, val width: Int)

    @Environment(EnvType.CLIENT)
    private class SideRow(val chips: List<Chip>, val anchorLeft: Boolean)

    /**
     * Stores the cache keys first, then rebuilds both chip lists from the snapshot.
     */
    private fun rebuildRows(field: BattleSnapshot, battle: ClientBattle?, client: class_310, theme: BattleHudTheme, tr: class_327) {
        cachedField = field
        cachedBattle = battle
        cachedTheme = theme

        // Battle-global row: turn counter, weather, terrain, room, gravity.
        val global = ArrayList<Chip>()
        if (field.turn > 0) global += chip(tr, "Turn ${field.turn}", theme.accent, "turn")
        field.weather?.let {
            // Uses the snapshot duration when it is positive; otherwise asks EffectDurationTracker
            // with the canonical id, so aliases such as "raindance" and "rain" share one record,
            // with a default of 5.
            val dur = if (it.duration > 0) it.duration else EffectDurationTracker.globalDuration(canonicalWeather(it.id), 5)
            // Example: a duration of 5 with turnsActive 2 gives "Rain 3".
            val label = if (it.id in PRIMAL) "${weatherName(it.id)} ∞" else timed(weatherName(it.id), it, dur)
            global += chip(tr, label, weatherColor(it.id), it.id)
        }
        field.terrain?.let {
            val dur = if (it.duration > 0) it.duration else EffectDurationTracker.globalDuration(canonicalTerrain(it.id), 5)
            global += chip(tr, timed(terrainName(it.id), it, dur), terrainColor(it.id), it.id)
        }
        /**
         * Rooms use a fixed default of 5 turns and do not consult the tracker.
         */
        field.room?.let { global += chip(tr, timed(roomName(it.id), it, 5), 0xFFFF6AB4.toInt(), it.id) }
        if (field.gravity) global += chip(tr, "Gravity", 0xFFB0A0A0.toInt(), "gravity")
        cachedGlobal = global

        // Per-side rows; the player's own side is anchored left.
        val rows = ArrayList<SideRow>()
        if (battle != null) {
            val myId = playerActorShowdownId(client)
            // False when the player's showdown id cannot be found, which sends side 1 to the
            // right.
            val playerIsSide1 = myId != null && battle.side1.actors.any { it.showdownId == myId }
            for (side in field.sides) {
                val chips = ArrayList<Chip>()
                side.screens.forEach {
                    val dur = if (it.duration > 0) it.duration
                    else EffectDurationTracker.sideDuration(it.id, side.actorShowdownIds, 5)
                    chips += chip(tr, timed(screenName(it.id), it, dur), screenColor(it.id), it.id)
                }
                // Tailwind uses a fixed default of 4 turns.
                side.tailwind?.let { chips += chip(tr, timed("Tailwind", it, 4), 0xFF99DDFF.toInt(), "tailwind") }
                side.hazards.forEach { chips += chip(tr, hazardLabel(it), hazardColor(it.id), it.id) }
                if (chips.isNotEmpty()) {
                    // A side counts as side 1 when any actor of battle.side1 has an id in that
                    // side's id list.
                    val isSide1 = battle.side1.actors.any { a -> side.actorShowdownIds.any { it == a.showdownId } }
                    // anchorLeft is true for the player's side; if the player is not side 1, or is
                    // unknown, side 2 goes left.
                    rows += SideRow(chips, if (playerIsSide1) isSide1 else !isSide1)
                }
            }
        }
        cachedSideRows = rows
    }

    private fun chip(tr: class_327, label: String, color: Int, id: String): Chip =
        Chip(label, color, id, BattleHudDraw.chipWidth(tr, label))

    private fun drawCenteredRowWithHits(
        context: class_332, tr: class_327, theme: BattleHudTheme,
        chips: List<Chip>, cx: Int, y: Int, alpha: Float,
    ): Int {
        // Example: widths 30 and 40 give 30 + 40 + 3 = 73. Callers pass only non-empty lists.
        val rowW = chips.sumOf { it.width } + (chips.size - 1) * CHIP_GAP
        val pad = 4
        // The border rect starts 1 px above the chips and is 1 px taller. The gradient sits inside
        // it, inset 1 px at each side. Both extend 4 px past the chips at each end.
        BattleHudDraw.beveledRect(context, cx - rowW / 2 - pad, y - 1, rowW + pad * 2, CHIP_H + 1,
            BattleHudDraw.withAlpha(theme.border, alpha * 0.70f))
        BattleHudDraw.beveledGradient(context, cx - rowW / 2 - pad + 1, y, rowW + pad * 2 - 2, CHIP_H - 1,
            BattleHudDraw.withAlpha(theme.panelTop, alpha * 0.70f),
            BattleHudDraw.withAlpha(theme.panelBottom, alpha * 0.70f))
        var x = cx - rowW / 2
        chips.forEach { chip ->
            frameHits += ChipHit(x, y, chip.width, CHIP_H, chip.id, chip.label)
            // x advances by the width that BattleHudDraw.chip returns plus the gap, while the hit
            // rectangle uses the width measured at rebuild.
            x += BattleHudDraw.chip(context, tr, chip.label, x, y, chip.color, theme, alpha) + CHIP_GAP
        }
        // Returns the y just below this row, allowing for the row gap.
        return y + CHIP_H + ROW_GAP
    }

    private fun drawSideAnchoredRowWithHits(
        context: class_332, tr: class_327, theme: BattleHudTheme,
        chips: List<Chip>, anchorLeft: Boolean, y: Int, alpha: Float,
    ) {
        val client = class_310.method_1551()
        val w = client.method_22683().method_4486()
        val rowW = chips.sumOf { it.width } + (chips.size - 1) * CHIP_GAP
        val pad = 4
        // Keep clear of the party roster column when rosters are shown.
        val rosterBand = if (BattleHudClientConfigs.cfg.partyRosters) 38 else 0
        // Example: with w=480, rowW=100 and no rosters, a right-anchored row starts at 480-6-100-4
        // = 370, and its panel spans 366 to 474, 6 px from the edge. A left-anchored row starts at
        // 10, with its panel at 6.
        val startX = if (anchorLeft) 6 + rosterBand + pad else w - 6 - rowW - pad - rosterBand
        BattleHudDraw.beveledRect(context, startX - pad, y - 1, rowW + pad * 2, CHIP_H + 1,
            BattleHudDraw.withAlpha(theme.border, alpha * 0.70f))
        BattleHudDraw.beveledGradient(context, startX - pad + 1, y, rowW + pad * 2 - 2, CHIP_H - 1,
            BattleHudDraw.withAlpha(theme.panelTop, alpha * 0.70f),
            BattleHudDraw.withAlpha(theme.panelBottom, alpha * 0.70f))
        var x = startX
        chips.forEach { chip ->
            frameHits += ChipHit(x, y, chip.width, CHIP_H, chip.id, chip.label)
            x += BattleHudDraw.chip(context, tr, chip.label, x, y, chip.color, theme, alpha) + CHIP_GAP
        }
    }

    /**
     * "NAME 3": appends the turns left (default duration minus turns active) only
     * when that falls in 1..98, otherwise shows just the name.
     */
    private fun timed(name: String, e: FieldEffect, defaultDuration: Int): String {
        // Example: a default of 5 with turnsActive 5 or more leaves 0, so only the name shows.
        val left = (defaultDuration - e.turnsActive).coerceAtLeast(0)
        return if (left in 1 until 99) "$name $left" else name
    }

    private fun hazardLabel(h: HazardEffect): String {
        val base = hazardName(h.id)
        // Layers show as squares, capped at three: 1 layer shows just the name, 2 layers show two
        // squares, 5 layers show three.
        return if (h.layers > 1) "$base " + "▪".repeat(h.layers.coerceAtMost(3)) else base
    }

    /**
     * Returns null when there is no local player, no battle, or no actor whose uuid matches the
     * player's.
     */
    private fun playerActorShowdownId(client: class_310): String? {
        val me = client.field_1724 ?: return null
        val uuid = me.method_5667() ?: return null
        val battle = CobblemonClient.battle ?: return null
        val actor = battle.sides.flatMap { it.actors }
            .firstOrNull { it.uuid == uuid } ?: return null
        return actor.showdownId
    }

    /**
     * Capitalises only the first character; an empty id is returned unchanged.
     */
    private fun prettify(id: String): String =
        if (id.isEmpty()) id else id[0].uppercase() + id.substring(1)

    /**
     * Collapses alias ids to one key for the tracker lookup; unknown ids pass through unchanged.
     */
    private fun canonicalWeather(id: String): String = when (id) {
        "sand", "sandstorm" -> "sandstorm"
        "sunnyday", "harshsunlight", "sun", "sunny" -> "sun"
        "raindance", "rain", "raining" -> "rain"
        "snowscape", "snow" -> "snow"
        "hail" -> "hail"
        else -> id
    }

    private fun canonicalTerrain(id: String): String = when (id) {
        "grassyterrain", "grassy" -> "grassy"
        "electricterrain", "electric" -> "electric"
        "psychicterrain", "psychic" -> "psychic"
        "mistyterrain", "misty" -> "misty"
        else -> id
    }

    /**
     * Unlisted ids are shown with their first letter capitalised.
     */
    private fun weatherName(id: String): String = when (id) {
        "sunnyday", "harshsunlight", "sun", "sunny" -> "Sun"
        "raindance", "rain", "raining" -> "Rain"
        "sandstorm", "sand" -> "Sandstorm"
        "hail" -> "Hail"
        "snow", "snowscape" -> "Snow"
        "primordialsea" -> "Heavy Rain"
        "desolateland" -> "Harsh Sun"
        "deltastream" -> "Strong Winds"
        else -> prettify(id)
    }

    /**
     * Colours are opaque ARGB; unlisted weather is white.
     */
    private fun weatherColor(id: String): Int = when (id) {
        "sunnyday", "harshsunlight", "sun", "sunny" -> 0xFFFFD700.toInt()
        "raindance", "rain", "raining" -> 0xFF6CA4D4.toInt()
        "sandstorm", "sand" -> 0xFFD4C4B4.toInt()
        "hail", "snow", "snowscape" -> 0xFFADC4E6.toInt()
        "primordialsea" -> 0xFF7AA0D0.toInt()
        "desolateland" -> 0xFFFF8C00.toInt()
        "deltastream" -> 0xFF66BBEE.toInt()
        else -> 0xFFFFFFFF.toInt()
    }

    /**
     * Accepts both the long and the short id for each terrain.
     */
    private fun terrainName(id: String): String = when (id) {
        "grassyterrain", "grassy" -> "Grassy"
        "electricterrain", "electric" -> "Electric"
        "psychicterrain", "psychic" -> "Psychic"
        "mistyterrain", "misty" -> "Misty"
        else -> prettify(id)
    }

    private fun terrainColor(id: String): Int = when (id) {
        "grassyterrain", "grassy" -> 0xFF77DD77.toInt()
        "electricterrain", "electric" -> 0xFFFFFF55.toInt()
        "psychicterrain", "psychic" -> 0xFFFF8AD0.toInt()
        "mistyterrain", "misty" -> 0xFFE6E6FA.toInt()
        else -> 0xFFFFFFFF.toInt()
    }

    private fun roomName(id: String): String = when (id) {
        "trickroom" -> "Trick Room"
        "wonderroom" -> "Wonder Room"
        "magicroom" -> "Magic Room"
        else -> prettify(id)
    }

    private fun screenName(id: String): String = when (id) {
        "reflect" -> "Reflect"
        "lightscreen" -> "Light Screen"
        "auroraveil" -> "Aurora Veil"
        "safeguard" -> "Safeguard"
        "mist" -> "Mist"
        "luckychant" -> "Lucky Chant"
        else -> prettify(id)
    }

    /**
     * Unlisted screen ids fall back to light grey.
     */
    private fun screenColor(id: String): Int = when (id) {
        "reflect" -> 0xFFFF55AA.toInt()
        "lightscreen" -> 0xFFFFFF55.toInt()
        "auroraveil" -> 0xFF55FFFF.toInt()
        "safeguard" -> 0xFF5599FF.toInt()
        "mist" -> 0xFFAAAAFF.toInt()
        "luckychant" -> 0xFFFFD600.toInt()
        else -> 0xFFCCCCCC.toInt()
    }

    /**
     * Both steelsurge spellings share one label.
     */
    private fun hazardName(id: String): String = when (id) {
        "spikes" -> "Spikes"
        "toxicspikes" -> "Toxic Spikes"
        "stealthrock" -> "Stealth Rock"
        "stickyweb" -> "Sticky Web"
        "steelsurge", "gmaxsteelsurge" -> "Steelsurge"
        else -> prettify(id)
    }

    /**
     * Unlisted ids, including both steelsurge spellings, get the last colour.
     */
    private fun hazardColor(id: String): Int = when (id) {
        "spikes" -> 0xFFC0C0C0.toInt()
        "toxicspikes" -> 0xFFB084E0.toInt()
        "stealthrock" -> 0xFFD4A66A.toInt()
        "stickyweb" -> 0xFFA8B898.toInt()
        else -> 0xFFD49A6A.toInt()
    }
}
