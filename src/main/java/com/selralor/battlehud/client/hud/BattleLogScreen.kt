/*
 * Draws a centered, scrollable battle-log panel and handles its mouse and key input. method_25426
 * sizes and centers the panel from the window size. Each render takes wrapped rows from a
 * LogRowCache for the current content width and uses the offset BattleLogWidget.scrollLines to
 * pick the rows that fit, counting up from the bottom. It then draws turn banners, side headers
 * and side-tinted action rows, then the scrollbar, and last a tooltip for the segment under the
 * cursor. Presses, drags and releases go to BattleLogWidget's resize, move and thumb-drag
 * handlers, so the screen and widget share scroll and chrome state.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.core.client.EclipseCoreClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BattleLogScreen : class_437(class_2561.method_43470("Battle Log")) {

    /**
     * Panel rectangle in screen pixels, set in method_25426 from the window size and read by
     * rendering and by the click-outside test in method_25402.
     */
    private var panelX = 0
    private var panelY = 0
    private var panelW = 0
    private var panelH = 0

    /**
     * Height of an ordinary row; also the vertical band used for the side tint, accent stripe,
     * hover stripe and segment hit test, even on taller rows.
     */
    private val lineHeight = 11
    private val pad = 8
    /**
     * Height of the title band; the row viewport starts this far below panelY.
     */
    private val headerH = 18
    private val accentW = 2
    private val turnBannerH = 16  // taller row for turn markers

    /**
     * Index into the cached rows of the row under the mouse during the latest render, or -1; reset
     * before each row pass.
     */
    private var rowAtCursor: Int = -1

    /** Caches the wrapped and colorized rows for the current content width. */
    private val rowCache = LogRowCache()

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        // Width is 55% of the screen, raised to 320 and then capped at screen width minus 40, so
        // the cap wins on narrow screens: a 300-px screen gives 165, then 320, then 260. Height
        // follows the same order with 72%, 240 and height minus 60, plus a final floor of 60: a
        // 100-px height gives 72, 240, 40, then 60.
        panelW = (this.field_22789 * 0.55).toInt().coerceAtLeast(320).coerceAtMost(this.field_22789 - 40)
        panelH = (this.field_22790 * 0.72).toInt()
            .coerceAtLeast(240).coerceAtMost(this.field_22790 - 60).coerceAtLeast(60)
        // Centers the panel; integer division leaves any odd pixel on the right or bottom side.
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2
    }

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Replaces the default background with one translucent fill over the whole screen.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)

        val theme = BattleHudClientConfigs.theme()
        val tr = this.field_22793

        BattleHudDraw.panel(context, panelX, panelY, panelW, panelH, theme, 1.0f, true)

        context.method_51433(tr, "Battle Log", panelX + pad, panelY + 4, theme.text, true)
        val hint = "[wheel: scroll · L/ESC: close]"
        // The hint is right-aligned by subtracting its measured width from the panel's right inner
        // edge.
        context.method_51433(tr, hint, panelX + panelW - pad - tr.method_1727(hint), panelY + 4, theme.dim, true)

        BattleLogManager.ensureSubscribed()

        // Text width left after both pads, the accent stripe and a 4-px gap: a 469-px panel gives
        // 469 - 16 - 2 - 4 = 447, and the cache returns rows wrapped for that width.
        val contentW = panelW - 2 * pad - accentW - 4
        val rows = rowCache.rows(tr, theme, contentW)
        // With no rows nothing else is drawn, scrollbar included; this return also keeps rows.size
        // nonzero for the thumb division below.
        if (rows.isEmpty()) return

        val viewportTop = panelY + headerH
        val viewportBottom = panelY + panelH - pad
        // visibleH is panelH - 26; for a 345-px panel, 319.
        val visibleH = viewportBottom - viewportTop

        // How many rows from the top fit into the viewport, using per-row heights.
        var page = 0
        // page counts rows from the top of the list that fit, using rowHeight so turn banners
        // count as 16 px; it only feeds maxScroll and the thumb length. With 11-px rows and
        // visibleH 319, page is 29, and 100 rows give maxScroll 71.
        var accH = 0
        for (r in rows) {
            val rh = rowHeight(r)
            if (accH + rh > visibleH) break
            accH += rh; page++
        }
        val maxScroll = (rows.size - page).coerceAtLeast(0)
        // The offset is shared with BattleLogWidget; clamping it here and writing it back keeps
        // values set by scrolling or the widget within 0..maxScroll.
        BattleLogWidget.scrollLines = BattleLogWidget.scrollLines.coerceIn(0, maxScroll)
        val scrollLines = BattleLogWidget.scrollLines
        // scrollLines counts rows hidden below the view, so 0 shows the newest rows. end is one
        // past the last visible row, and the loop walks back until the next row would overflow,
        // leaving idx at the first visible row: 100 rows of 11 px, scrollLines 10 and visibleH 319
        // give end 90 and idx 61.
        val end = rows.size - scrollLines
        var usedH = 0
        var idx = end
        while (idx > 0) {
            val rh = rowHeight(rows[idx - 1])
            if (usedH + rh > visibleH) break
            usedH += rh; idx--
        }

        rowAtCursor = -1
        var hoveredSeg: BattleLogColorizer.Segment? = null
        var ly = viewportTop
        for (i in idx until end) {
            val row = rows[i]
            val rh = rowHeight(row)

            // Only the first row of a TURN entry becomes a banner; its wrapped continuation rows
            // fall through to ordinary drawing, matching rowHeight.
            if (row.kind == BattleLogManager.Kind.TURN && row.isFirstOfEntry) {
                // Centered turn marker band — full-width gradient highlight + label.
                val labelTxt = row.segments.joinToString("") { it.text }.trim()
                // All segments were joined into one string, so the banner ignores per-segment
                // colors and uses its own gold.
                val labelW = tr.method_1727(labelTxt)
                val cx = panelX + panelW / 2

                // Band backdrop
                val bandTop = BattleHudDraw.mix(theme.accent, theme.panelTop, 0.6f)
                val bandBot = BattleHudDraw.mix(theme.accent, theme.panelBottom, 0.5f)
                BattleHudDraw.beveledGradient(
                    context, panelX + pad - 4, ly, panelW - 2 * pad + 6, rh - 1,
                    BattleHudDraw.withAlpha(bandTop, 0.95f),
                    BattleHudDraw.withAlpha(bandBot, 0.7f),
                )
                // Divider lines left + right of label.
                val divC = BattleHudDraw.withAlpha(0xFFFFD764.toInt(), 0.9f)
                // Each rule stops 6 px short of the label, measured as half its width either side
                // of the panel center.
                context.method_25294(panelX + pad, ly + 2, cx - labelW / 2 - 6, ly + 3, divC)
                context.method_25294(cx + labelW / 2 + 6, ly + 2, panelX + panelW - pad, ly + 3, divC)
                // Label centered.
                context.method_51433(tr, labelTxt, cx - labelW / 2, ly + 4, 0xFFFFD764.toInt(), true)
                // continue skips the tint, hover and segment code, so banners never set
                // rowAtCursor or hoveredSeg.
                ly += rh
                continue
            }

            if (row.isSideHeader) {
                // "PLAYER:" or "OPPONENT:" label above each grouped action block.
                // Centered, with ruled lines in the label's color.
                val isPlayer = row.actionSide == BattleLogManager.ActionSide.PLAYER
                // In raid battles the opposing side is labeled BOSS.
                val label = if (isPlayer) "PLAYER:" else if (EclipseCoreClient.isInRaidBattle) "BOSS:" else "OPPONENT:"
                val labelColor = if (isPlayer) 0xFF7BC04F.toInt() else 0xFFE08484.toInt()
                val cx = panelX + panelW / 2
                val styled = class_2561.method_43470(label)
                    .method_27692(class_124.field_1067)
                // Width is measured on the styled text, so the centering and the rule gaps match
                // the drawn label.
                val labelW = tr.method_27525(styled)
                context.method_51439(tr, styled, cx - labelW / 2, ly + 1, labelColor, true)
                // Subtle ruled lines flanking the label
                val faint = BattleHudDraw.withAlpha(labelColor, 0.55f)
                context.method_25294(panelX + pad, ly + 4, cx - labelW / 2 - 4, ly + 5, faint)
                context.method_25294(cx + labelW / 2 + 4, ly + 4, panelX + panelW - pad, ly + 5, faint)
                // As with banners, side headers never take part in hover or tooltips.
                ly += rh
                continue
            }

            // Side tint on every row; accent stripe on the action's first row.
            val sideBg = when (row.actionSide) {
                // Same hue as the stripe with a low top byte; NEUTRAL yields 0, which skips the
                // fill.
                BattleLogManager.ActionSide.PLAYER -> 0x207BC04F
                BattleLogManager.ActionSide.FOE -> 0x20E08484
                BattleLogManager.ActionSide.NEUTRAL -> 0
            }
            if (sideBg != 0) {
                context.method_25294(panelX + pad - accentW - 4, ly - 1,
                    panelX + panelW - pad + 2, ly + lineHeight - 1, sideBg)
            }
            if (row.isFirstOfEntry) {
                val accent = when (row.actionSide) {
                    BattleLogManager.ActionSide.PLAYER -> 0xFF7BC04F.toInt()
                    BattleLogManager.ActionSide.FOE -> 0xFFE08484.toInt()
                    // Neutral entries take their stripe color from the row's kind through
                    // BattleLogManager.colorFor, given the theme's text and dim colors.
                    BattleLogManager.ActionSide.NEUTRAL -> BattleLogManager.colorFor(row.kind, theme.text, theme.dim)
                }
                context.method_25294(
                    panelX + pad - accentW - 2, ly - 1,
                    panelX + pad - 2, ly + lineHeight - 1,
                    BattleHudDraw.withAlpha(accent, 0.85f)
                )
            }

            // Hover preview stripe
            if (mouseY in ly until (ly + lineHeight) && mouseX in (panelX + pad..panelX + panelW - pad)) {
                // Hover needs mouseY inside the row's lineHeight band and mouseX within the inner
                // edges, both ends included; the row index is kept in rowAtCursor.
                context.method_25294(panelX + pad - 4, ly - 1, panelX + panelW - pad + 2, ly + lineHeight - 1,
                    BattleHudDraw.setAlpha(theme.accent, 34))
                rowAtCursor = i
            }

            // Render the row on top of plain colorized text:
            //   1. Side glyph (▶ player / ◀ foe) prepended to the entry's first row so
            //      "who did this" reads at a glance even when wrapping pushes the
            //      verb down to line 2.
            //   2. Move names get a styled look plus a drawn underline.
            var sx = panelX + pad
            // Glyph + side accent on first row of an action-entry.
            if (row.isFirstOfEntry && row.actionSide != BattleLogManager.ActionSide.NEUTRAL) {
                val g = if (row.actionSide == BattleLogManager.ActionSide.PLAYER) "▶" else "◀"
                val gc = if (row.actionSide == BattleLogManager.ActionSide.PLAYER) 0xFF7BC04F.toInt() else 0xFFE08484.toInt()
                context.method_51433(tr, g, sx, ly, gc, true)
                // The glyph shifts sx by its width plus 2 px, so every segment on this row, and
                // its hit box, starts after it.
                sx += tr.method_1727(g) + 2
            }
            for (seg in row.segments) {
                val w = tr.method_1727(seg.text)
                // The hit box is [sx, sx + w) across the lineHeight band, built from the same sx
                // used to draw, so the tooltip matches the text under the cursor.
                if (mouseX in sx until (sx + w) && mouseY in ly until (ly + lineHeight)) hoveredSeg = seg
                when {
                    // Blank move segments fall to the plain branch and get no underline.
                    seg.isMove && seg.text.isNotBlank() -> {
                        // Styled text plus an underline rule so moves stand out from regular prose.
                        val styled = class_2561.method_43470(seg.text)
                            .method_27694 { it.method_10978(true) }
                        context.method_51439(tr, styled, sx, ly, seg.color, true)
                        // The underline sits at ly + 10, one pixel tall and exactly the segment's
                        // width, in the segment color at 80% alpha.
                        context.method_25294(sx, ly + 10, sx + w, ly + 11, BattleHudDraw.withAlpha(seg.color, 0.8f))
                    }
                    else -> context.method_51433(tr, seg.text, sx, ly, seg.color, true)
                }
                sx += w
            }
            // Advancing by rowHeight keeps this loop in step with the page count and the backward
            // fill above.
            ly += rh
        }

        // Scrollbar — thumb size follows the rows that fit on one page.
        val sbX = panelX + panelW - 5
        val sbTop = viewportTop + 2
        val sbH = viewportBottom - 2 - sbTop
        // Thumb length is the page's share of all rows with an 8-px floor: sbH 315, page 29 and
        // 100 rows give 91. With nothing to scroll it fills the whole track.
        val thumbH = if (maxScroll > 0) (sbH * page / rows.size).coerceAtLeast(8) else sbH
        val trackSlack = sbH - thumbH
        // scrollLines = 0 puts the thumb at the bottom, where the newest rows are, and
        // scrollLines = maxScroll puts it at the top. For example, a slack of 160 with scrollLines
        // 25 of 80 places the thumb 110 px down. The coerce avoids dividing by zero.
        val thumbTop = sbTop + trackSlack - (trackSlack * scrollLines / maxScroll.coerceAtLeast(1))
        context.method_25294(sbX, sbTop, sbX + 2, sbTop + sbH,
            BattleHudDraw.withAlpha(theme.panelBottom, 0.6f))
        context.method_25294(sbX, thumbTop, sbX + 2, thumbTop + thumbH,
            BattleHudDraw.withAlpha(theme.accent, 0.9f))

        // Drawn after the rows and scrollbar so the tooltip sits on top of them.
        if (hoveredSeg != null && hoveredSeg.text.isNotBlank()) {
            renderSegmentTooltip(context, hoveredSeg, mouseX, mouseY)
        }
    }

    private fun renderSegmentTooltip(
        context: class_332,
        seg: BattleLogColorizer.Segment,
        mouseX: Int, mouseY: Int,
    ) {
        val theme = BattleHudClientConfigs.theme()
        val tr = this.field_22793

        val lines = ArrayList<Pair<String, Int>>()
        // Trimmed so spaces around a segment do not break the name lookups.
        val name = seg.text.trim()

        // Try move first.
        val moveId = BattleLogManager.moveIdsByName[name]
        if (moveId != null) {
            // A failed lookup becomes null; then no lines are added and the ability lookup below
            // still runs.
            val mt = runCatching { Moves.getByName(moveId) }.getOrNull()
            if (mt != null) {
                lines.add(mt.displayName.string to (BattleLogManager.moveColors[name] ?: theme.text))
                // The category name is lowercased and its first letter capitalized, so PHYSICAL
                // shows as Physical.
                lines.add(
                    "${mt.elementalType.name} • ${
                        mt.damageCategory.name.lowercase().replaceFirstChar { it.uppercase() }}" to theme.dim
                )
                // Power and accuracy lines are left out when the value is 0 or below; accuracy is
                // truncated to a whole percent.
                if (mt.power > 0.0) lines.add("Power ${mt.power.toInt()}" to theme.text)
                if (mt.accuracy > 0.0) lines.add("Accuracy ${mt.accuracy.toInt()}%" to theme.text)
                lines.add("PP ${mt.pp}" to theme.text)
                val desc = mt.description.string
                // A description still starting with "move." is treated as an untranslated key and
                // dropped; others wrap at 180 px.
                if (desc.isNotBlank() && !desc.startsWith("move.")) {
                    for (dl in wrap(desc, 180)) lines.add(dl to theme.dim)
                }
            }
        }

        // Try ability — descriptions live under "cobblemon.ability.<id>.desc".
        if (lines.isEmpty()) {
            val abilityId = BattleLogManager.abilityIdsByName[name]
            if (abilityId != null) {
                val desc = runCatching {
                    class_2561.method_43471("cobblemon.ability.$abilityId.desc").string
                }.getOrNull()
                // The title and "Ability" lines are added even when the description does not
                // resolve.
                lines.add(name to 0xFFFFD050.toInt())  // title color for abilities
                lines.add("Ability" to theme.dim)
                if (!desc.isNullOrBlank() && !desc.startsWith("cobblemon.")) {
                    for (dl in wrap(desc, 200)) lines.add(dl to theme.text)
                }
            }
        }

        // Try held item — "cobblemon.held_item.<id>.desc"
        if (lines.isEmpty()) {
            val itemId = BattleLogManager.itemIdsByName[name]
            if (itemId != null) {
                lines.add(name to 0xFFEC76B6.toInt())  // title color for items
                lines.add("Held item" to theme.dim)
                val desc = runCatching {
                    class_2561.method_43471("cobblemon.held_item.$itemId.desc").string
                }.getOrNull()
                if (!desc.isNullOrBlank() && !desc.startsWith("cobblemon.")) {
                    for (dl in wrap(desc, 200)) lines.add(dl to theme.text)
                }
            }
        }

        // Try species — match against current battle's pokemons.
        if (lines.isEmpty()) {
            val battle = CobblemonClient.battle
            if (battle != null) {
                // Searches only the active battle pokemon of every side, drops entries without a
                // battlePokemon, and takes the first whose display name equals the text, so a name
                // on both sides resolves to the earlier side.
                val pk = battle.sides.flatMap { it.activeClientBattlePokemon }.mapNotNull { cbp ->
                    cbp.battlePokemon
                }.firstOrNull { it.displayName.string == name }
                if (pk != null) {
                    lines.add(pk.displayName.string to seg.color)
                    // The second type is optional and appended with " / " only when present, as in
                    // "Fire / Flying • Lv 50".
                    val (eff1, eff2) = EffectiveTypes.of(pk)
                    lines.add(
                        "${eff1.name}${eff2?.let { " / ${it.name}" } ?: ""} • Lv ${pk.level}" to theme.dim
                    )
                }
            }
        }

        // Unknown names draw no tooltip at all.
        if (lines.isEmpty()) return

        // Size is the widest line plus 6 px each side, by 10 px per line plus 8: five lines give a
        // height of 58.
        val maxLine = lines.maxOf { tr.method_1727(it.first) }
        val w = maxLine + 12
        val h = lines.size * 10 + 8
        var tx = mouseX + 12
        var ty = mouseY - 4
        // The box sits 12 px right of and 4 px above the cursor, flips to the cursor's left when
        // it would pass the right edge, and is lifted to end 4 px above the bottom edge when too
        // tall.
        if (tx + w > this.field_22789) tx = mouseX - w - 12
        if (ty + h > this.field_22790) ty = this.field_22790 - h - 4
        BattleHudDraw.panel(context, tx, ty, w, h, theme, 1.0f, false)
        lines.forEachIndexed { idx, (line, color) ->
            context.method_51433(tr, line, tx + 6, ty + 4 + idx * 10, color, true)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        // Passes vertical times 3, truncated, to BattleLogWidget.scrollBy; the next render clamps
        // the shared offset. Returning true consumes the event.
        BattleLogWidget.scrollBy((vertical * 3).toInt())
        return true
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Left-button checks run in this order and the first hit wins, so the resize corners take
        // priority over the thumb, swatches, header drag and track paging where they overlap.
        if (button == 0) {
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            when {
                // All checks use BattleLogWidget's chrome geometry so the screen and
                // widget stay coherent when the user has moved or resized.
                BattleLogWidget.isOverResizeCorner(mx, my) -> {
                    BattleLogWidget.beginResize(mx, my); return true
                }
                BattleLogWidget.isOverResizeTopRight(mx, my) -> {
                    BattleLogWidget.beginResizeTopRight(mx, my); return true
                }
                BattleLogWidget.isOverThumb(mx, my) -> {
                    BattleLogWidget.beginThumbDrag(my); return true
                }
                BattleLogWidget.handleSwatchClick(mx, my) -> return true
                BattleLogWidget.isOverHeader(mx, my) -> {
                    BattleLogWidget.beginMove(mx, my); return true
                }
                BattleLogWidget.pageOnTrackClick(mx, my) -> return true
            }
        }
        // Any press outside the panel rectangle from method_25426, including left presses not
        // claimed above, makes the same call the L key uses to close the screen.
        if (mouseX < panelX || mouseX > panelX + panelW || mouseY < panelY || mouseY > panelY + panelH) {
            class_310.method_1551().method_1507(null)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (button == 0) {
            val mx = mouseX.toInt(); val my = mouseY.toInt()
            // All three updates run on every left drag; the event is consumed only while
            // BattleLogWidget reports a chrome interaction or thumb drag, otherwise it goes to
            // super.
            BattleLogWidget.updateResize(mx, my)
            BattleLogWidget.updateMove(mx, my)
            BattleLogWidget.updateThumbDrag(my)
            if (BattleLogWidget.isInteractingWithChrome() || BattleLogWidget.isThumbDragging()) return true
        }
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // All three end calls run on every left release, whichever action method_25402 began.
            BattleLogWidget.endResize()
            BattleLogWidget.endMove()
            BattleLogWidget.endThumbDrag()
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Only L is handled here; every other key, ESC included, goes to super.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_L) {
            class_310.method_1551().method_1507(null)
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Greedy word wrap by pixel width: words split on single spaces join the current line until
     * the next would exceed maxWidth, then start a new one.
     */
    private fun wrap(text: String, maxWidth: Int): List<String> {
        val tr = this.field_22793
        val words = text.split(" ")
        val lines = ArrayList<String>()
        val sb = StringBuilder()
        for (w in words) {
            val candidate = if (sb.isEmpty()) w else "$sb $w"
            // The sb.isNotEmpty check keeps a single word wider than maxWidth on its own line,
            // unbroken, instead of emitting an empty line first.
            if (tr.method_1727(candidate) > maxWidth && sb.isNotEmpty()) {
                lines.add(sb.toString()); sb.setLength(0); sb.append(w)
            } else {
                sb.setLength(0); sb.append(candidate)
            }
        }
        // An empty text splits into one empty word that never fills sb, so the result is an empty
        // list and no description lines are added.
        if (sb.isNotEmpty()) lines.add(sb.toString())
        return lines
    }

    /** Turn banners are taller than regular rows. */
    private fun rowHeight(r: LogRow): Int =
        if (r.kind == BattleLogManager.Kind.TURN && r.isFirstOfEntry) turnBannerH else lineHeight
}
