package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.calc.DamageEstimate
import com.selralor.battlehud.client.config.BattleHudClientConfigs

import java.util.UUID

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * One host for all battle-HUD hover tooltips: battle log, party
 * roster, field-effect chips, volatile statuses, move tiles and
 * battle tiles. Tooltip panels are drawn at a raised Z so they sit
 * above the battle GUI.
 */
@Environment(EnvType.CLIENT)
object BattleHudTooltips {

    /**
     * Minimum total panel width in pixels, padding included.
     */
    private const val W_MIN = 130
    private const val DESC_WIDTH = 168
    /**
     * Vertical pitch of every tooltip row in pixels.
     */
    private const val LINE_H = 10
    private const val TOP_PAD = 3
    private const val SIDE_PAD = 6

    /** Render any tooltips that should be drawn for the Cobblemon
     *  battle GUI this frame. We forward to one renderer per source. */
    @JvmStatic
    fun renderForGui(gui: BattleGUI, context: class_332, mouseX: Int, mouseY: Int) {
        val cfg = BattleHudClientConfigs.cfg
        // Battle log, unless it yields to the current selection screen.
        if (cfg.battleLog && !BattleLogWidget.yieldsToSelection(gui)) {
            BattleLogWidget.renderWithMouse(context, BattleHudClientConfigs.theme(), HudAlpha.hud(), mouseX, mouseY)
        }
        // Party roster entry under the cursor.
        val rosterHit = PartyRosterRenderer.hitTest(mouseX, mouseY)
        // Roster and chip tooltips don't return, so a later tooltip can draw over them in the same
        // frame.
        if (rosterHit != null) {
            val client = class_310.method_1551()
            RosterHoverTooltip.render(context, client.field_1772, rosterHit.first, rosterHit.second,
                mouseX, mouseY, client.method_22683().method_4486(), client.method_22683().method_4502())
        }
        // Field-effect chip under the cursor.
        val chipHit = FieldStripRenderer.hitTest(mouseX, mouseY)
        if (chipHit != null) {
            FieldEffectTooltip.render(context, class_310.method_1551().field_1772, chipHit, mouseX, mouseY)
        }
        // Volatile-status hover wins over the move and tile tooltips.
        val volHit = VolatileHoverTooltip.hitTest(mouseX, mouseY)
        if (volHit != null) {
            VolatileHoverTooltip.render(context, class_310.method_1551().field_1772, volHit, mouseX, mouseY)
            // A volatile-status hover ends the method, so move and tile tooltips never draw on top
            // of it. The log, roster and chip tooltips above have already drawn.
            return
        }
        // 1. Move-tile action tooltip.
        run {
            if (cfg.moveTooltips) {
                val sel = gui.currentActionSelection as? BattleMoveSelection ?: return@run
                val hovered = sel.moveTiles.firstOrNull { it.isHovered(mouseX, mouseY) } ?: return@run
                drawMoveTooltip(context, hovered, mouseX, mouseY)
                // Returning here keeps the tile tooltip from also drawing. With moveTooltips off,
                // execution falls through to the tile check.
                return
            }
        }
        // 2. Type-advantage tooltip on opponent / player battle
        //    tiles. Only fires when no move tooltip is currently
        //    drawing.
        run {
            // run is inline, so this return leaves renderForGui itself, not just the block.
            if (!cfg.weaknessTooltip) return
            val battle = CobblemonClient.battle ?: return
            val player = class_310.method_1551().field_1724 ?: return
            val playerUuid = player.method_5667() ?: return
            // If the player isn't among side1's actors, side2 is taken as the player's own side.
            val mine = battle.side1.actors.any { it.uuid == playerUuid }
            // Own tiles are checked before enemy tiles; the first tile containing the cursor wins.
            val ownSide = if (mine) battle.side1 else battle.side2
            val enemySide = if (ownSide === battle.side1) battle.side2 else battle.side1

            // Check ally tiles first, then enemy tiles.
            ownSide.activeClientBattlePokemon.forEach { active ->
                active.battlePokemon ?: return@forEach
                val rect = tileBounds(battle, active) ?: return@forEach
                if (rect.contains(mouseX, mouseY)) {
                    drawTileHoverTooltip(context, active, isOwn = true, mouseX, mouseY)
                    return
                }
            }
            enemySide.activeClientBattlePokemon.forEach { active ->
                active.battlePokemon ?: return@forEach
                val rect = tileBounds(battle, active) ?: return@forEach
                if (rect.contains(mouseX, mouseY)) {
                    drawTileHoverTooltip(context, active, isOwn = false, mouseX, mouseY)
                    return
                }
            }
            return
        }
    }

    /** One tooltip row, with a kind so the renderer can decide
     *  styling (stat separators, damage chip, KO callout, etc). */
    private data class Row(val text: String, val color: Int, val kind: Kind)

    private enum class Kind { TITLE, TYPE, STAT, DMG, KO, DESC }

    /** Cache key + cached rows so per-frame hover doesn't rebuild
     *  and re-wrap the rows on every frame. */
    private var moveRowsKey: List<Any?>? = null
    private var moveRowsCache: List<Row> = emptyList()
    /** Cached width so the renderer doesn't re-measure every row
     *  width on every frame. Updated whenever [moveRowsCache] is. */
    private var moveRowsWidth: Int = 0

    private fun drawMoveTooltip(context: class_332, tile: BattleMoveSelection.MoveTile, mouseX: Int, mouseY: Int) {
        val estimates: List<Pair<String, DamageEstimate>> =
            if (BattleHudClientConfigs.cfg.damageEstimate) resolveDamagePerTarget(tile) else emptyList()
        val mt = tile.moveTemplate
        val pp = tile.move.pp
        val maxPp = tile.move.maxpp
        // Exactly one projected target uses the plain Damage row;
        // two or more go through the per-target list.
        val singleDmg = estimates.singleOrNull()?.second
        // singleOrNull is null for zero or for two-plus estimates, and perTarget is non-empty only
        // for two-plus. At most one of the two damage paths is ever filled.
        renderMoveTooltipFromTemplate(
            context, mt, pp, maxPp, singleDmg, mouseX, mouseY,
            perTarget = if (estimates.size > 1) estimates else emptyList(),
        )
    }

    /**
     * Public entry point — same painting as [drawMoveTooltip] but
     * driven by a [MoveTemplate] + an already-computed damage estimate.
     */
    fun renderMoveTooltipFromTemplate(
        context: class_332, mt: MoveTemplate, currentPp: Int?, maxPp: Int?,
        dmg: DamageEstimate?, mouseX: Int, mouseY: Int,
        /** Panel alpha; defaults to the HUD alpha. */
        alpha: Float = HudAlpha.hud(),
        /** One entry per target for multi-target moves; the tooltip
         *  then shows a per-target damage list. Empty for
         *  single-target moves. */
        perTarget: List<Pair<String, DamageEstimate>> = emptyList(),
    ) {
        val client = class_310.method_1551()
        val tr = client.field_1772
        val theme = BattleHudClientConfigs.theme()
        // Forces full opacity and keeps only the low 24 RGB bits of the hue.
        val typeColor = (0xFF shl 24) or (mt.elementalType.hue and 0xFFFFFF)
        val typeBorderDark = BattleHudDraw.mix(typeColor, 0xFF000000.toInt(), 0.55f)

        // ── Build rows (cache per move) ─────────────────────────────
        val cacheKey: List<Any?> = listOf(mt, currentPp, maxPp, dmg, perTarget, theme)
        val rows: List<Row>
        if (cacheKey == moveRowsKey) {
            rows = moveRowsCache
        } else {
            rows = buildMoveRows(tr, mt, currentPp, maxPp, dmg, perTarget, theme, typeColor)
            moveRowsKey = cacheKey
            moveRowsCache = rows
            // maxOf throws on an empty list; it is safe here only because the title and type rows
            // are always added, so rows is never empty.
            moveRowsWidth = rows.maxOf { tr.method_1727(it.text) }
        }
        // Content is at least W_MIN - 12 = 118px, so the panel is never narrower than W_MIN
        // (130px).
        val contentW = moveRowsWidth.coerceAtLeast(W_MIN - SIDE_PAD * 2)
        val w = contentW + SIDE_PAD * 2
        // Room for the 2px gap drawn before the first stat or damage row.
        val hasDamageRow = rows.any { it.kind == Kind.STAT || it.kind == Kind.DMG }
        val extraAfterStat = if (hasDamageRow) 2 else 0
        // Example: title, type, Accuracy and PP give 4 rows, so h = 3 + 40 + 4 + 2 = 49.
        val h = TOP_PAD + rows.size * LINE_H + 4 + extraAfterStat

        // ── Position with screen-bounds flip + clamp ────────────────
        var x = mouseX + 12
        var y = mouseY - 12
        // A panel that would cross the right edge flips to the left of the cursor. Vertical
        // overflow shifts the panel up instead of flipping. The final clamps keep a 2px margin
        // even on a screen smaller than the panel.
        if (x + w > client.method_22683().method_4486() - 2) x = mouseX - w - 12
        if (x < 2) x = 2
        if (y + h > client.method_22683().method_4502() - 2) y = client.method_22683().method_4502() - h - 2
        if (y < 2) y = 2

        val ms = context.method_51448()
        // Push, lift to Z 400 and pop in finally, so a failing draw call cannot leave the matrix
        // stack unbalanced for the rest of the frame.
        ms.method_22903()
        ms.method_46416(0f, 0f, 400f)
        try {
            drawChrome(context, x, y, w, h, typeColor, typeBorderDark, theme, alpha)
            drawRows(context, tr, rows, x, y, w, theme, typeColor, alpha)
        } finally {
            ms.method_22909()
        }
    }

    /** Build the row list — pure function of (move, pp, dmg, theme,
     *  perTarget); only called when one of those changes.
     *
     *  Order: title, type + category, Power, Accuracy, PP, Priority,
     *  Effect, the damage band(s), then the wrapped description.
     *
     *  [perTarget] — adds one row PER TARGET prefixed by the target's
     *  display name (`vs Pikachu  52–62% x2`). */
    private fun buildMoveRows(
        tr: class_327,
        mt: MoveTemplate,
        currentPp: Int?,
        maxPp: Int?,
        dmg: DamageEstimate?,
        perTarget: List<Pair<String, DamageEstimate>>,
        theme: BattleHudTheme,
        typeColor: Int,
    ): List<Row> {
        val out = ArrayList<Row>()
        out.add(Row(mt.displayName.string, typeColor, Kind.TITLE))
        // Type · Category
        out.add(Row(
            "${mt.elementalType.name}  |  ${category(mt.damageCategory.name)}",
            theme.dim, Kind.TYPE,
        ))
        // ── Stat block ──────────────────────────────────────────────
        // Moves without power skip the Power row.
        if (mt.power > 0) out.add(Row("Power     ${mt.power.toInt()}", theme.text, Kind.STAT))
        out.add(Row("Accuracy  ${accuracy(mt.accuracy)}", theme.text, Kind.STAT))
        // PP — current/max when both are known, the template's PP otherwise.
        // current/max is shown only when both values are known; otherwise the template's base PP.
        val ppDisplay = if (currentPp != null && maxPp != null) "$currentPp/$maxPp" else "${mt.pp}"
        out.add(Row("PP        $ppDisplay", theme.text, Kind.STAT))
        // Priority 0 gets no row; positive values get an explicit "+".
        if (mt.priority != 0) out.add(Row(
            "Priority  ${if (mt.priority > 0) "+${mt.priority}" else "${mt.priority}"}",
            theme.text, Kind.STAT,
        ))
        // Secondary effect line, labelled `Effect` so it reads as a stat.
        MoveSecondary.lineFor(mt)?.let { out.add(Row("Effect    $it", theme.text, Kind.STAT)) }
        // ── Damage block ───────────────────────────────────────────
        // Single-target row and/or per-target rows.
        // Empty `perTarget` + null `dmg` adds no damage row.
        if (dmg != null) {
            // An effectiveness of exactly 0.0 shows Immune and adds no KO row.
            if (dmg.effectiveness == 0.0) {
                out.add(Row("Damage    Immune", theme.dim, Kind.DMG))
            } else {
                val baseColor = damageColor(dmg.effectiveness, theme)
                out.add(Row(
                    "Damage    ${dmg.minPercent.toInt()}–${dmg.maxPercent.toInt()}%${effSuffix(dmg.effectiveness)}",
                    baseColor, Kind.DMG,
                ))
                // An empty ko string means no KO callout row.
                if (dmg.ko.isNotEmpty()) out.add(Row(dmg.ko, koColor(dmg.ko), Kind.KO))
            }
        }
        // Each target gets its own row; an immune target gets only the Immune row, with no KO
        // line.
        for ((name, est) in perTarget) {
            if (est.effectiveness == 0.0) {
                out.add(Row("vs $name  Immune", theme.dim, Kind.DMG))
                continue
            }
            val color = damageColor(est.effectiveness, theme)
            out.add(Row(
                "vs $name  ${est.minPercent.toInt()}–${est.maxPercent.toInt()}%${effSuffix(est.effectiveness)}",
                color, Kind.DMG,
            ))
            if (est.ko.isNotEmpty()) out.add(Row(est.ko, koColor(est.ko), Kind.KO))
        }
        // ── Description block ──────────────────────────────────────
        val desc = mt.description.string
        // Blank text and text still starting with "move." (an untranslated key returned as-is) add
        // no description rows.
        if (desc.isNotBlank() && !desc.startsWith("move.")) {
            for (line in wrap(tr, desc, DESC_WIDTH)) {
                out.add(Row(line, theme.dim, Kind.DESC))
            }
        }
        return out
    }

    /** Draw the panel: outer accent ring + beveled fill + title bar
     *  with a strong type-coloured ribbon. */
    private fun drawChrome(
        context: class_332,
        x: Int, y: Int, w: Int, h: Int,
        typeColor: Int,
        typeBorderDark: Int,
        theme: BattleHudTheme,
        alpha: Float,
    ) {
        val x2 = x + w
        val y2 = y + h

        // ─ Outer 1-px border in type colour-darkened ────────────
        BattleHudDraw.beveledRect(context, x, y, w, h,
            BattleHudDraw.withAlpha(typeBorderDark, alpha))

        // ─ Body fill — neutral panel base, then a soft type tint
        //   mixed in at ~22% at the top and 10% at the bottom. ─────
        val bodyTop = BattleHudDraw.mix(theme.panelTop, typeColor, 0.22f)
        val bodyBot = BattleHudDraw.mix(theme.panelBottom, typeColor, 0.10f)
        BattleHudDraw.beveledGradient(context, x + 1, y + 1, w - 2, h - 2,
            BattleHudDraw.withAlpha(bodyTop, alpha), BattleHudDraw.withAlpha(bodyBot, alpha))

        // ─ Title bar — type-coloured ribbon at the top.
        //   Bevel highlight on N edge, shadow on S edge. ─────────
        val titleH = 11
        // The strip, accent line and shadow reach down to y + 23, so they are drawn only when the
        // panel is at least 24px tall.
        if (h >= titleH + 13) {
            val headerBg = BattleHudDraw.mix(theme.headerTop, typeColor, 0.18f)
            val headerBgB = BattleHudDraw.mix(theme.headerBottom, typeColor, 0.12f)
            BattleHudDraw.topBeveledGradient(context, x + 1, y + 1, w - 2, titleH,
                BattleHudDraw.withAlpha(headerBg, alpha), BattleHudDraw.withAlpha(headerBgB, alpha))
            // Inner type-colored strip under the title bar — splits
            // the title from the body so the rows don't read as one
            // continuous wall.
            context.method_25296(x + 2, y + titleH + 1, x2 - 2, y + titleH + 11,
                BattleHudDraw.setAlpha(typeColor, (64 * alpha).toInt()),
                BattleHudDraw.setAlpha(typeColor, (32 * alpha).toInt()))
            // 1-px bright highlight at top of the title bar.
            context.method_25294(x + 2, y + 2, x2 - 2, y + 3, BattleHudDraw.withAlpha(0xFFFFFFFF.toInt(), 0.18f * alpha))
            // 1-px type-accent line below title bar.
            context.method_25294(x + 2, y + 11, x2 - 2, y + 12, BattleHudDraw.withAlpha(typeColor, 0.85f * alpha))
            // 1-px shadow under the type strip.
            context.method_25294(x + 2, y + 22, x2 - 2, y + 23, BattleHudDraw.withAlpha(typeBorderDark, 0.55f * alpha))
        }
        // Edge bevels — light strip on the left, shadow on the right.
        context.method_25294(x + 1, y + 3, x + 2, y2 - 3, BattleHudDraw.withAlpha(typeColor, 0.45f * alpha))
        context.method_25294(x2 - 2, y + 3, x2 - 1, y2 - 3, BattleHudDraw.withAlpha(typeBorderDark, 0.75f * alpha))
        // Corner pixels — give the panel a beveled feel.
        val cornerLight = BattleHudDraw.withAlpha(typeColor, alpha)
        val cornerDark = BattleHudDraw.withAlpha(typeBorderDark, alpha)
        context.method_25294(x + 1, y + 1, x + 5, y + 2, cornerLight)
        context.method_25294(x2 - 5, y + 1, x2 - 1, y + 2, cornerLight)
        context.method_25294(x + 1, y2 - 2, x + 5, y2 - 1, cornerDark)
        context.method_25294(x2 - 5, y2 - 2, x2 - 1, y2 - 1, cornerDark)
    }

    private fun drawRows(
        context: class_332, tr: class_327,
        rows: List<Row>,
        x: Int, y: Int, w: Int,
        theme: BattleHudTheme,
        typeColor: Int,
        alpha: Float,
    ) {
        var lineY = y + TOP_PAD
        var statIdx = 0
        var firstStat = true
        for (row in rows) {
            when (row.kind) {
                Kind.TITLE -> {
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(row.color, alpha), /*shadow=*/true)
                }
                Kind.TYPE -> {
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(theme.text, 0.9f * alpha), true)
                }
                // statIdx counts STAT rows only, so the zebra stripe alternates across stats and
                // ignores DMG, KO and DESC rows.
                Kind.STAT -> {
                    // A 2px gap before the first stat/damage row breaks
                    // the title/stats wall, then a subtle zebra-stripe on
                    // alternate stats so the eye can track rows quickly.
                    if (firstStat) {
                        lineY += 2
                        firstStat = false
                    }
                    if (statIdx % 2 == 0) {
                        // 1-row alternation stripe.
                        context.method_25294(x + 2, lineY - 1, x + w - 2, lineY + LINE_H - 1,
                            BattleHudDraw.setAlpha(theme.panelTop, (48 * alpha).toInt()))
                    }
                    // Stat tag on the left side
                    context.method_25294(x + 2, lineY - 1, x + 3, lineY + LINE_H - 1,
                        BattleHudDraw.withAlpha(typeColor, 0.55f * alpha))
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(row.color, alpha), true)
                    statIdx++
                }
                Kind.DMG -> {
                    // firstStat is shared with the STAT branch, so the 2px gap is added once,
                    // before whichever of STAT or DMG comes first. This matches extraAfterStat in
                    // the height.
                    if (firstStat) {
                        lineY += 2
                        firstStat = false
                    }
                    // Damage chip — give it its own tinted strip so
                    // it reads as a distinct callout block.
                    context.method_25294(x + 2, lineY - 1, x + w - 2, lineY + LINE_H - 1,
                        BattleHudDraw.setAlpha(row.color, (40 * alpha).toInt()))
                    context.method_25294(x + 2, lineY - 1, x + 3, lineY + LINE_H - 1,
                        BattleHudDraw.withAlpha(row.color, alpha))
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(row.color, alpha), true)
                }
                Kind.KO -> {
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(row.color, alpha), true)
                }
                Kind.DESC -> {
                    context.method_51433(tr, row.text, x + SIDE_PAD, lineY,
                        BattleHudDraw.withAlpha(row.color, alpha), true)
                }
            }
            lineY += LINE_H
        }
    }

    // ─── Type-advantage tooltip on battle tiles ─────────────────────

    private data class Rect(val x: Int, val y: Int, val w: Int, val h: Int) {
        /**
         * Both edges are inclusive, so a tile covers w + 1 by h + 1 pixels.
         */
        fun contains(mx: Int, my: Int): Boolean =
            mx >= x && mx <= x + w && my >= y && my <= y + h
    }

    private fun tileBounds(battle: com.cobblemon.mod.common.client.battle.ClientBattle,
                           active: com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon): Rect? {
        val r = TileGeometry.rectFor(battle, active) ?: return null
        return Rect(r.x, r.y, r.w, r.h)
    }

    /** Cache keyed by (uuid, side, world time), so the lines are
     *  rebuilt at most once per tick rather than every frame. */
    private var hoverLinesKey: Triple<UUID, Boolean, Long>? = null
    private var hoverLinesCache: List<Pair<String, Int>> = emptyList()

    private fun drawTileHoverTooltip(
        context: class_332,
        active: com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon,
        isOwn: Boolean,
        mouseX: Int, mouseY: Int,
    ) {
        val bp = active.battlePokemon ?: return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val theme = BattleHudClientConfigs.theme()
        // Cache check on (uuid, isOwn, world time).
        val gameTime = client.field_1687?.method_8510() ?: 0L
        // Moving between two tiles within one tick still rebuilds, because the uuid is part of the
        // key.
        val key = Triple(bp.uuid, isOwn, gameTime)
        val lines: List<Pair<String, Int>> =
            if (key == hoverLinesKey) hoverLinesCache
            else buildTileHoverLines(bp, isOwn, theme, tr).also {
                hoverLinesKey = key
                hoverLinesCache = it
            }
        // maxOf needs at least one line; the name line is always added first, so the list is never
        // empty.
        val maxW = lines.maxOf { tr.method_1727(it.first) }
        // 7px of padding on each side, matching the text x offset of tx + 7.
        val w = maxW + 14
        // 4px above the first line and 4px below the last.
        val h = lines.size * LINE_H + 8
        // Anchor near cursor.
        var tx = mouseX + 12
        // Opens below the cursor (+6), unlike the move tooltip, which opens above it (-12).
        var ty = mouseY + 6
        if (tx + w > client.method_22683().method_4486() - 2) tx = mouseX - w - 12
        if (tx < 2) tx = 2
        if (ty + h > client.method_22683().method_4502() - 2) ty = client.method_22683().method_4502() - h - 2
        if (ty < 2) ty = 2

        val alpha = HudAlpha.hud()
        val ms = context.method_51448()
        ms.method_22903()
        // Z 420 sits above the 400 used by the move tooltip panel.
        ms.method_46416(0f, 0f, 420f)
        try {
            // Reuse the same beveled panel + accent edge as
            // other BattleHud panels so it reads as part of the
            // mod's visual family.
            BattleHudDraw.panel(context, tx, ty, w, h, theme, alpha, false)
            for ((i, l) in lines.withIndex()) {
                context.method_51433(tr, l.first, tx + 7, ty + 4 + i * LINE_H,
                    BattleHudDraw.withAlpha(l.second, alpha), true)
            }
        } finally {
            ms.method_22909()
        }
    }

    private fun buildTileHoverLines(
        bp: com.cobblemon.mod.common.client.battle.ClientBattlePokemon,
        isOwn: Boolean,
        theme: BattleHudTheme,
        tr: class_327,
    ): List<Pair<String, Int>> {
        val lines = ArrayList<Pair<String, Int>>()
        val nameColor = if (isOwn) 0xFF7BC04F.toInt() else 0xFFE08484.toInt()
        lines.add(bp.displayName.string to nameColor)
        // Effective type(s) as resolved by EffectiveTypes.
        val (eff1, eff2) = EffectiveTypes.of(bp)
        val t1Name = eff1.name
        val t2Name = eff2?.name
        val typeStr = if (t2Name != null) "$t1Name / $t2Name" else t1Name
        lines.add("$typeStr • Lv ${bp.level}" to theme.dim)

        // Ability + moves: own side reads the real Pokemon instance
        // from party storage; enemy side falls back to the revealed
        // ability, item and move list.
        if (isOwn) {
            // Party lookup may fail while storage isn't ready;
            // treat that as not found.
            val pokemon = runCatching {
                // A lookup that throws is treated like a Pokémon not found in the party.
                CobblemonClient.storage.party.findByUUID(bp.uuid)
            }.getOrNull()
            if (pokemon != null) {
                // Ability name: translate the displayName key when it
                // yields real text, otherwise prettify the raw id; skip
                // the line when neither is available.
                val abilityId = runCatching { pokemon.ability.name }.getOrNull()
                val displayKey = runCatching { pokemon.ability.displayName }.getOrNull()
                val abilityName = resolveAbilityDisplay(displayKey, abilityId)
                if (abilityName != null) {
                    lines.add("Ability: $abilityName" to theme.text)
                    // Append the `cobblemon.ability.<id>.desc` text,
                    // wrapped for the tooltip.
                    if (abilityId != null) appendAbilityDescription(lines, abilityId, theme, tr)
                }
                // Empty list when the move set can't be read.
                val moves = runCatching { pokemon.moveSet.getMoves() }.getOrNull().orEmpty()
                if (moves.isNotEmpty()) {
                    // The empty-text line acts as a spacer between sections.
                    lines.add("" to theme.dim)
                    lines.add("Moves" to theme.dim)
                    for (m in moves) {
                        val moveType = (0xFF shl 24) or (m.type.hue and 0xFFFFFF)
                        val sec = MoveSecondary.lineFor(m.template)
                        val sep = if (sec != null) " · " else ""
                        lines.add("${m.displayName.string} (${m.currentPp}/${m.maxPp})$sep${sec ?: ""}" to moveType)
                    }
                }
            } else {
                // Own-active not in party storage. Show any moves we've
                // learned via BattleInfoStore instead.
                val revealed = BattleInfoStore.revealedMovesFor(bp.uuid)
                if (revealed.isNotEmpty()) {
                    lines.add("" to theme.dim)
                    lines.add("Moves used" to theme.dim)
                    for (id in revealed) {
                        // Move ids the registry can't resolve, or that fail to look up, are
                        // skipped instead of shown raw.
                        val mt = runCatching { Moves.getByName(id) }.getOrNull() ?: continue
                        val moveType = (0xFF shl 24) or (mt.elementalType.hue and 0xFFFFFF)
                        val sec = MoveSecondary.lineFor(mt)
                        val sep = if (sec != null) " · " else ""
                        lines.add("${mt.displayName.string} (PP ${mt.pp})$sep${sec ?: ""}" to moveType)
                    }
                }
            }
        } else {
            // Enemy side: only what BattleInfoStore has seen revealed.
            val ability = BattleInfoStore.abilityFor(bp.uuid)
            val item    = BattleInfoStore.itemFor(bp.uuid)
            val usedIds = BattleInfoStore.revealedMovesFor(bp.uuid)
            lines.add("Ability: ${ability?.let(::prettify) ?: "?"}"
                to if (ability != null) theme.text else theme.dim)
            // Show the real ability description if we know the id and
            // the lang key exists.
            ability?.let { appendAbilityDescription(lines, it, theme, tr) }
            lines.add("Item:    ${item?.let(::prettify) ?: "?"}"
                to if (item != null) theme.text else theme.dim)
            if (usedIds.isNotEmpty()) {
                lines.add("" to theme.dim)
                lines.add("Revealed moves" to theme.dim)
                // Only moves the enemy actually used, with PP left
                // estimated from the recorded usage count.
                for (id in usedIds) {
                    val mt = runCatching { Moves.getByName(id) }.getOrNull() ?: continue
                    val moveType = (0xFF shl 24) or (mt.elementalType.hue and 0xFFFFFF)
                    val sec = MoveSecondary.lineFor(mt)
                    val sep = if (sec != null) " · " else ""
                    val used = BattleInfoStore.moveUsageFor(bp.uuid, id)
                    // PP left is the template PP minus recorded uses, floored at 0. Example: 10 PP
                    // with 3 uses shows 7/10.
                    val ppLeft = (mt.pp - used).coerceAtLeast(0)
                    lines.add("${mt.displayName.string} (PP $ppLeft/${mt.pp})$sep${sec ?: ""}" to moveType)
                }
            }
        }

        // Type weakness summary: x4 / x2 weaknesses and immunities.
        val (eff1b, eff2b) = EffectiveTypes.of(bp)
        val t1 = eff1b.name.lowercase()
        val t2 = eff2b?.name?.lowercase()
        val weaknesses  = com.selralor.battlehud.client.type.ClientTypeChart.weaknesses(t1, t2)
            .filter { it.second > 1.0 }
        val immunities = com.selralor.battlehud.client.type.ClientTypeChart.resistances(t1, t2)
            .filter { it.second == 0.0 }
        if (weaknesses.isNotEmpty() || immunities.isNotEmpty()) {
            lines.add("" to theme.dim)
            val x4 = weaknesses.filter { it.second >= 4.0 }
                .joinToString(", ") { it.first.replaceFirstChar { c -> c.uppercase() } }
            // The x2 row lists multipliers from 2.0 up to 3.99; x4 and above go in their own row.
            val x2 = weaknesses.filter { it.second in 2.0..3.99 }
                .joinToString(", ") { it.first.replaceFirstChar { c -> c.uppercase() } }
            if (x4.isNotEmpty()) lines.add("x4 weak: $x4"        to 0xFFFF7777.toInt())
            if (x2.isNotEmpty()) lines.add("x2 weak: $x2"        to 0xFFE0C064.toInt())
            if (immunities.isNotEmpty()) {
                val imm = immunities.joinToString(", ") {
                    it.first.replaceFirstChar { c -> c.uppercase() }
                }
                lines.add("Immune: $imm" to 0xFFC0C0E0.toInt())
            }
        }
        return lines
    }

    /** "lightningrod" → "Lightningrod", "volt_absorb" → "Volt Absorb".
     *  Last-resort fallback when we have an ability id but no lang key
     *  resolves it. Gives the player a readable string instead of a
     *  raw id, but caller should prefer [resolveAbilityDisplay] which
     *  looks up the proper translation first. */
    private fun prettify(id: String): String =
        id.replace('_', ' ').replace('-', ' ')
            .split(' ').joinToString(" ") { w ->
                w.replaceFirstChar { it.uppercase() }
            }

    /**
     * Resolve an Ability to a display name:
     *
     * 1. Translate [displayKey] — used when it gives non-blank text
     *    that doesn't still look like a `cobblemon.` key.
     * 2. Prettify [abilityId] otherwise.
     */
    private fun resolveAbilityDisplay(displayKey: String?, abilityId: String?): String? {
        // 1. Translate the displayName; runCatching guards against
        //    a failing lookup.
        if (displayKey != null) {
            // A failing lookup becomes null and falls through to the id.
            val translated = runCatching { class_2561.method_43471(displayKey).string }.getOrNull()
            // A raw key coming back means the translation failed;
            // fall through.
            if (translated != null && translated.isNotBlank() && !translated.startsWith("cobblemon.")) {
                return translated
            }
        }
        // 2. Final fallback: prettify the id.
        return abilityId?.let(::prettify)
    }

    /**
     * Append the ability description from the
     * `cobblemon.ability.<id>.desc` translation key as 1+ rows,
     * wrapped to 200px. Nothing is added when the key doesn't
     * resolve (the translator hands the key back).
     */
    private fun appendAbilityDescription(
        lines: MutableList<Pair<String, Int>>,
        abilityId: String,
        theme: BattleHudTheme,
        tr: class_327,
    ) {
        val descKey = "cobblemon.ability.$abilityId.desc"
        val raw = runCatching { class_2561.method_43471(descKey).string }.getOrNull() ?: return
        // The translator hands back the key itself when no text exists, so a "cobblemon."-prefixed
        // result means there is no description.
        if (raw.isBlank() || raw.startsWith("cobblemon.")) return  // no description available
        // Word-wrap manually, wider than DESC_WIDTH.
        val wrapW = 200
        val buf = StringBuilder()
        for (word in raw.split(' ')) {
            val test = if (buf.isEmpty()) word else "$buf $word"
            // A single word wider than wrapW still goes on a line by itself, because a line only
            // breaks when the buffer already holds text.
            if (tr.method_1727(test) > wrapW && buf.isNotEmpty()) {
                // Description lines are indented two spaces under the Ability line.
                lines.add("  $buf" to theme.dim)
                buf.setLength(0)
                buf.append(word)
            } else {
                buf.setLength(0); buf.append(test)
            }
        }
        if (buf.isNotEmpty()) lines.add("  $buf" to theme.dim)
    }

    // ─── text helpers ──────────────────────────────────────────────

    private fun category(name: String): String = when (name.uppercase()) {
        "PHYSICAL" -> "Physical"
        "SPECIAL"  -> "Special"
        else       -> "Status"
    }

    private fun accuracy(acc: Double): String =
        if (acc <= 0 || acc > 100) "—" else "${acc.toInt()}%"

    private fun wrap(tr: class_327, text: String, maxWidth: Int): List<String> {
        val out = ArrayList<String>()
        val buf = StringBuilder()
        for (word in text.split(" ")) {
            val test = if (buf.isEmpty()) word else "$buf $word"
            // As in appendAbilityDescription, an over-wide word is never split; it simply
            // overflows its own line.
            if (tr.method_1727(test) > maxWidth && buf.isNotEmpty()) {
                out.add(buf.toString()); buf.setLength(0); buf.append(word)
            } else {
                buf.setLength(0); buf.append(test)
            }
        }
        if (buf.isNotEmpty()) out.add(buf.toString())
        return out
    }

    // ─── damage estimate plumbing ───────────────────────────────────

    /** Last computed estimates list keyed by (template, field, world
     *  time), so per-target damage re-runs at most once per tick, not
     *  per render frame. Empty list = no targets / non-damaging. */
    private var damageCacheKey: List<Any?>? = null
    private var damageCache: List<Pair<String, DamageEstimate>> = emptyList()

    /** Resolves a (tile) to the per-target damage projection list,
     *  caching the result. Returns an empty list for status moves,
     *  no-target cases, or anything that isn't a damaging move. The
     *  caller decides whether to render a single- or multi-row
     *  damage block from the size of the result. */
    private fun resolveDamagePerTarget(tile: BattleMoveSelection.MoveTile): List<Pair<String, DamageEstimate>> {
        // Keyed on template, field snapshot and world time. A field change or a new tick
        // recomputes even within the same hover.
        val key = listOf(tile.moveTemplate, BattleInfoStore.field,
            class_310.method_1551().field_1687?.method_8510() ?: 0L)
        if (key == damageCacheKey) return damageCache
        val computed = computeDamagePerTarget(tile)
        damageCacheKey = key
        damageCache = computed
        return computed
    }

    /**
     * Damage projection for the tooltip. Routes the damage formula
     * through [FairDamageCalc] using the attacker, stat stages and
     * field state known on the client. Status moves + unknowable
     * states return an empty list.
     *
     * Returns one [Pair] per living foe on the active field, so
     * doubles players see "vs Pikachu 52-62% / vs Bulbasaur 28-34%".
     */
    private fun computeDamagePerTarget(tile: BattleMoveSelection.MoveTile): List<Pair<String, DamageEstimate>> {
        val attacker = tile.pokemon ?: return emptyList()
        val mt = tile.moveTemplate
        val category = mt.damageCategory.name.uppercase()
        // Status moves and moves with no power return nothing, so no damage block is shown.
        if (category == "STATUS") return emptyList()
        if (mt.power <= 0) return emptyList()
        val physical = category == "PHYSICAL"
        val battle = CobblemonClient.battle ?: return emptyList()
        // Without a local player no projection is made.
        if (class_310.method_1551().field_1724?.method_5667() == null) return emptyList()

        // Foes are whichever side isn't the player's.
        val ownSide = BattleInfoOverlay.playerSide(battle)
        val enemySide = if (ownSide === battle.side1) battle.side2 else battle.side1
        // Attacker stage for the attacking stat.
        val offStat = if (physical) "atk" else "spa"
        val offStage = stageFor(runCatching { tile.moveSelection.request.activePokemon.pnx }.getOrNull(), offStat)
        // Example: 45 of 90 HP gives 0.5. A zero reading or a failing read falls back to 1 (full
        // health).
        val attackerHp = runCatching {
            if (attacker.currentHealth > 0 && attacker.maxHealth > 0)
                attacker.currentHealth.toFloat() / attacker.maxHealth
            else 1f
        }.getOrNull()?.coerceIn(0f, 1f) ?: 1f
        val out = ArrayList<Pair<String, DamageEstimate>>()

        // Offensive context — gathered once, applied per target.
        val snapshot = BattleInfoStore.field
        val ctx = com.selralor.battlehud.client.calc.DamageContext(
            attackerAbilityId = runCatching { attacker.ability.name.lowercase() }.getOrNull(),
            attackerItemId = runCatching { itemShowdownId(attacker.heldItem()) }.getOrNull(),
            weatherId = snapshot?.weather?.id?.lowercase(),
            terrainId = snapshot?.terrain?.id?.lowercase(),
            wonderRoom = snapshot?.room?.id?.lowercase() == "wonderroom",
            moveName = mt.name.lowercase(),
            attackerHpFraction = attackerHp,
        )

        // Fainted foes and slots with no battlePokemon (treated as 0 HP) are dropped before
        // estimating.
        val activeEnemies = enemySide.activeClientBattlePokemon.toList()
            .filter { (it.battlePokemon?.hpValue ?: 0f) > 0f }
        for (enemyActive in activeEnemies) {
            val defender = enemyActive.battlePokemon ?: continue
            val defPnx = runCatching { enemyActive.pnx }.getOrNull()
            val defStat = if (physical) "def" else "spd"
            val defStage = stageFor(defPnx, defStat)
            // Flat HP is turned into a fraction, for example 30 of 120 gives 0.25. Otherwise
            // hpValue is already a fraction. With a max of 0 it is taken as full health.
            val defHpFraction = (if (defender.isHpFlat) {
                if (defender.maxHp > 0f) (defender.hpValue / defender.maxHp) else 1f
            } else defender.hpValue).coerceIn(0f, 1f)
            // A null estimate skips that foe, so the list can be shorter than the live foes. If
            // only one entry remains, the single-row Damage path is used.
            val est = com.selralor.battlehud.client.calc.FairDamageCalc.estimate(
                attacker, offStage, physical, mt.power.toInt(), tile.elementalType,
                defender, defStage, defHpFraction, ctx,
            ) ?: continue
            out += defender.displayName.string to est
        }
        return out
    }

    /** Build the Showdown id for an item from its registry path
     *  ("leftovers" → "leftovers", "choice_band" → "choiceband").
     *  Passed to [FairDamageCalc] through the damage context. */
    private fun itemShowdownId(stack: class_1799): String? {
        // An empty stack means no held item, so the item id is null rather than a registry path.
        if (stack.method_7960()) return null
        val key = class_7923.field_41178.method_10221(stack.method_7909())
        // Only the registry path is used (namespace dropped), with underscores removed:
        // "choice_band" becomes "choiceband".
        return key.method_12832().replace("_", "").lowercase()
    }

    private fun stageFor(pnx: String?, statId: String): Int {
        // With no pnx or no recorded stage for the stat, the stage is treated as neutral (0).
        if (pnx == null) return 0
        return BattleInfoStore.statStagesFor(pnx)
            .firstOrNull { it.stat == statId }?.stage ?: 0
    }

    /**
     * Order matters: the upward checks run first, so 1.0 and anything strictly between 0.5 and 2.0
     * get no suffix. Immune (0.0) rows are built before this is called.
     */
    private fun effSuffix(eff: Double): String = when {
        eff >= 4.0 -> " x4"
        eff >= 2.0 -> " x2"
        eff <= 0.25 -> " x1/4"
        eff <= 0.5 -> " x1/2"
        else -> ""
    }

    /**
     * Exactly 1.0 falls through to the theme text colour; 2.0 and above is tested before the
     * looser > 1.0 branch.
     */
    private fun damageColor(eff: Double, theme: BattleHudTheme): Int = when {
        eff >= 2.0 -> 0xFF7BE07B.toInt()
        eff > 1.0  -> 0xFFB7E07B.toInt()
        eff < 1.0  -> 0xFFE08A8A.toInt()
        else       -> theme.text
    }

    /**
     * "Guaranteed OHKO" must be tested before "OHKO", since the shorter text also matches the
     * longer one.
     */
    private fun koColor(ko: String): Int = when {
        ko.contains("Guaranteed OHKO") -> 0xFFFF5050.toInt()
        ko.contains("OHKO")            -> 0xFFFFD764.toInt()
        ko.contains("2HKO")            -> 0xFFFFB060.toInt()
        else                            -> 0xFFE0E0E0.toInt()
    }
}
