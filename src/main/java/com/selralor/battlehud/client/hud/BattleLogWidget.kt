package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleSwitchPokemonSelection
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleTargetSelection
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfig
import com.selralor.battlehud.client.config.BattleHudClientConfigs

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * The battle log panel.
 *
 * Skinned with `log_panel.png` (9-slice) and freely repositionable +
 * resizable:
 *  - Drag from the header to move.
 *  - Drag the bottom-right or top-right 8x8 handle to resize (min 160x60).
 *  - When a move ends, the widget snaps to viewport edges if within EDGE_SNAP px.
 *  - Position and size are persisted in the client config.
 */
@Environment(EnvType.CLIENT)
object BattleLogWidget {

    @Volatile var open = true
    @Volatile var scrollLines: Int = 0

    @Volatile private var trackTop = 0
    @Volatile private var trackBottom = 0
    @Volatile private var trackX0 = 0
    @Volatile private var trackX1 = 0
    @Volatile private var thumbTop = 0
    @Volatile private var thumbBot = 0
    @Volatile private var dragMaxScroll = 0
    @Volatile private var dragVisibleHeight = 0
    @Volatile private var dragActive = false
    @Volatile private var dragMouseStartY = 0
    @Volatile private var dragScrollAtStart = 0

    private val rowCache = LogRowCache()

    private const val LINE_H = 10
    private const val PAD_X = 6
    private const val HEADER_H = 16
    private const val PANEL_TOP = 14
    private const val TURN_BANNER_H = 14
    private const val RESIZE_HANDLE = 8
    /** Snap-to-edge tolerance (in screen px). */
    private const val EDGE_SNAP = 8

    private const val RAIL_GUTTER = 11
    private const val THUMB_H = 9

    /** Min width/height for resize so the panel never collapses beyond legibility. */
    private const val MIN_W = 160
    private const val MIN_H = 60

    private val TEX_PANEL: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/log_panel.png")
    private val TEX_HEADER: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/log_header.png")
    private val TEX_BANNER: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/log_turn_banner.png")
    private val TEX_TRACK: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/log_scroll_track.png")
    private val TEX_THUMB: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/log_scroll_thumb.png")
    private val TEX_COLOR_TOGGLE: class_2960 = class_2960.method_60655("eclipse_battle_hud",
        "textures/gui/battle_info/blue/color_toggle.png")

    private val KIND_WASH: Map<BattleLogManager.Kind, Int> = mapOf(
        BattleLogManager.Kind.HP         to 0x30_C8_40_40,
        BattleLogManager.Kind.HEAL       to 0x30_40_C8_60,
        BattleLogManager.Kind.CRIT       to 0x30_C8_A0_30,
        BattleLogManager.Kind.SUPER      to 0x30_C8_A0_30,
        BattleLogManager.Kind.NOT_VERY   to 0x28_78_80_90,
        BattleLogManager.Kind.MISS       to 0x28_78_80_90,
        BattleLogManager.Kind.FAINT      to 0x50_80_10_20,
        BattleLogManager.Kind.SWITCH     to 0x30_40_70_C8,
        BattleLogManager.Kind.FIELD      to 0x30_30_A0_C8,
        BattleLogManager.Kind.GIMMICK    to 0x38_A0_50_E0,
        BattleLogManager.Kind.STAT_UP    to 0x38_40_C8_60,
        BattleLogManager.Kind.STAT_DOWN  to 0x38_C8_60_40,
        BattleLogManager.Kind.STATUS     to 0x38_C8_48_A0,
        BattleLogManager.Kind.CATCH      to 0x38_A8_80_38
    )

    // ── Position state (loaded from config each frame, editable during drag) ──
    /** Last-rendered geometry. Used for hit-testing. */
    @Volatile private var lastX = 0
    @Volatile private var lastY = 0
    @Volatile private var lastW = 0
    @Volatile private var lastH = 0

    // ── Drag state ────────────────────────────────────────────────────────────
    @Volatile private var moveActive = false
    @Volatile private var moveStartMouseX = 0
    @Volatile private var moveStartMouseY = 0
    @Volatile private var moveStartX = 0
    @Volatile private var moveStartY = 0

    @Volatile private var resizeActive = false
    /**
     * When true for the in-flight resize, the cursor started on the top-RIGHT
     * handle rather than the bottom-right one. The y-axis adjusts the TOP edge
     * upward (toward smaller y) instead of pushing the bottom edge down, and
     * the x-axis still grows to the right.
     */
    @Volatile private var resizeFromTop = false
    @Volatile private var resizeStartMouseX = 0
    @Volatile private var resizeStartMouseY = 0
    @Volatile private var resizeStartW = 0
    @Volatile private var resizeStartH = 0
    @Volatile private var resizeStartY = 0

    /** Resolve the panel's on-screen position from config (or compute a default). */
    private fun resolvePos(): IntArray {
        val cfg = BattleHudClientConfigs.cfg
        val client = class_310.method_1551()
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()
        // The max clamp runs after the min clamp, so on a window narrower than MIN_W + 4 the width
        // drops below MIN_W to stay on screen.
        val w = cfg.logW.coerceAtLeast(MIN_W).coerceAtMost(sw - 4)
        val h = cfg.logH.coerceAtLeast(MIN_H).coerceAtMost(sh - 4)
        // A negative stored coordinate means "not placed yet" and pins the panel to the right or
        // bottom edge.
        val x = if (cfg.logX < 0) sw - w else cfg.logX.coerceIn(0, sw - w)
        val y = if (cfg.logY < 0) sh - h else cfg.logY.coerceIn(0, sh - h)
        return intArrayOf(x, y, w, h)
    }

    /**
     * Returns the current panel bounds (x0, y0, x1, y1) or `null` when the log
     * is hidden.
     */
    fun bounds(): IntArray? {
        if (!open) return null
        val p = resolvePos()
        return intArrayOf(p[0], p[1], p[0] + p[2], p[1] + p[3])
    }

    fun toggle() { open = !open }
    /**
     * Only the lower bound is enforced here. The upper bound is applied in renderImpl once the row
     * count is known.
     */
    fun scrollBy(lines: Int) { scrollLines = (scrollLines + lines).coerceAtLeast(0) }

    // ── Scrollbar drag ─────────────────────────────────────────────────────────

    fun isOverThumb(mx: Int, my: Int): Boolean {
        // Track geometry and dragMaxScroll come from the last render. With nothing to scroll, the
        // scrollbar takes no input.
        if (dragMaxScroll <= 0) return false
        return mx in trackX0..trackX1 && my in thumbTop..thumbBot
    }
    fun isOverTrack(mx: Int, my: Int): Boolean {
        if (dragMaxScroll <= 0) return false
        return mx in trackX0..trackX1 && my in trackTop..trackBottom
    }

    fun beginThumbDrag(my: Int) {
        if (dragMaxScroll <= 0) return
        dragActive = true
        dragMouseStartY = my
        // scrollLines can exceed the last rendered maximum after scrollBy, until the next frame
        // clamps it, so the drag starts from the clamped value.
        dragScrollAtStart = scrollLines.coerceAtMost(dragMaxScroll)
    }

    fun updateThumbDrag(my: Int) {
        if (!dragActive || dragMaxScroll <= 0) return
        // The thumb moves inversely to scrollLines, so dragging down reduces scrollLines. Example:
        // track 50 px, thumb 9 px, usable 41 px, maxScroll 20. A drag of dy = +10 gives delta =
        // (10 / 41 * 20).toInt() = 4.
        val usableH = (trackBottom - trackTop - (thumbBot - thumbTop)).coerceAtLeast(1)
        val dy = my - dragMouseStartY
        val delta = (dy.toDouble() / usableH * dragMaxScroll.toDouble()).toInt()
        scrollLines = (dragScrollAtStart - delta).coerceIn(0, dragMaxScroll)
    }

    fun endThumbDrag() { dragActive = false }
    fun isThumbDragging(): Boolean = dragActive

    // ── Header drag (move) ────────────────────────────────────────────────────

    /**
     * Returns true when [mx,my] lies on the panel header band (including the
     * color-swatch cluster).
     */
    fun isOverHeader(mx: Int, my: Int): Boolean {
        // lastW stays 0 until the first render, so nothing hit-tests before the panel has been
        // drawn.
        if (lastW <= 0) return false
        val headerY0 = lastY
        val headerY1 = lastY + HEADER_H
        if (mx !in lastX..(lastX + lastW)) return false
        if (my !in headerY0..headerY1) return false
        return true
    }

    // ── Swatch cluster (color picker) ─────────────────────────────────────────

    /** Is the swatch expansion popover open? */
    @Volatile private var swatchOpen = false

    /** Visible swatch geometry — kept in step with [drawSwatches]. */
    private const val SWATCH_SIZE = 8
    private const val SWATCH_PITCH = 10
    private const val SWATCH_Y = 4
    /** Width of the dedicated arrow zone at the far right of the header. */
    private const val ARROW_ZONE_W = 11

    /** Left edge of the dedicated arrow zone at the far right of the header. */
    private fun arrowZoneX(): Int = lastX + lastW - 8 - ARROW_ZONE_W

    /**
     * Hit-test the swatch clicks. Returns true if the click landed on the arrow
     * zone or on a revealed swatch — caller should stop further processing so
     * the click doesn't double-fire as a header drag.
     */
    fun handleSwatchClick(mx: Int, my: Int): Boolean {
        if (lastW <= 0) return false
        if (my !in lastY..(lastY + HEADER_H)) return false
        val ax = arrowZoneX()
        // The arrow zone is checked first, so it toggles the popover whether or not the popover is
        // already open.
        if (mx in ax until (ax + ARROW_ZONE_W)) {
            swatchOpen = !swatchOpen
            return true
        }
        if (!swatchOpen) return false
        val themes = BattleHudThemes.ALL
        // Swatches are laid out leftward from the arrow zone, the last one ending at ax - 1.
        // Example: 4 themes and ax = 300 give sx0 = 260, and mx = 275 picks index 1.
        val sx0 = ax - themes.size * SWATCH_PITCH
        if (mx !in sx0..(ax - 1)) return false
        // Each swatch owns its full 10 px pitch, so clicks in the 2 px gap between swatches pick
        // the swatch on the left.
        val idx = (mx - sx0) / SWATCH_PITCH
        if (idx !in themes.indices) return false
        val picked = themes[idx]
        BattleHudClientConfigs.client.update { it.copy(theme = picked.id) }
        return true
    }

    private fun drawSwatches(
        context: class_332, tr: class_327,
        x: Int, y: Int, W: Int, alpha: Float, hoverable: Boolean, mx: Int, my: Int
    ) {
        // This must use the same formula as arrowZoneX, or clicks and drawn swatches drift apart.
        val ax = x + W - 8 - ARROW_ZONE_W
        context.method_51422(1f, 1f, 1f, alpha)
        context.method_25293(
            BattleInfoSkin.themed(TEX_COLOR_TOGGLE),
            ax + 1, y + SWATCH_Y, SWATCH_SIZE, SWATCH_SIZE,
            0f, 0f, 8, 8, 8, 8
        )
        context.method_51422(1f, 1f, 1f, 1f)

        if (!swatchOpen) return

        val themes = BattleHudThemes.ALL
        val activeId = BattleHudClientConfigs.cfg.theme
        val sx0 = ax - themes.size * SWATCH_PITCH
        themes.forEachIndexed { i, t ->
            val swx = sx0 + i * SWATCH_PITCH
            val swy = y + SWATCH_Y
            // 1px dark outline so the swatch reads on any themed bg.
            context.method_25294(swx, swy, swx + SWATCH_SIZE, swy + SWATCH_SIZE, BattleHudDraw.withAlpha(0xFF_10_14_1E.toInt(), alpha))
            // Fill: panelTop of the theme, forced opaque.
            context.method_25294(swx + 1, swy + 1, swx + SWATCH_SIZE - 1, swy + SWATCH_SIZE - 1, BattleHudDraw.withAlpha(0xFF_000000.toInt() or t.panelTop, alpha))
            // Accent strip across the top.
            context.method_25294(swx + 1, swy + 1, swx + SWATCH_SIZE - 1, swy + 4, BattleHudDraw.withAlpha(t.accent, alpha))
            if (t.id == activeId) {
                val outline = 0xFFFFFFFF.toInt()
                context.method_25294(swx, swy, swx + SWATCH_SIZE, swy + 1, BattleHudDraw.withAlpha(outline, alpha))
                context.method_25294(swx, swy + SWATCH_SIZE - 1, swx + SWATCH_SIZE, swy + SWATCH_SIZE, BattleHudDraw.withAlpha(outline, alpha))
                context.method_25294(swx, swy, swx + 1, swy + SWATCH_SIZE, BattleHudDraw.withAlpha(outline, alpha))
                context.method_25294(swx + SWATCH_SIZE - 1, swy, swx + SWATCH_SIZE, swy + SWATCH_SIZE, BattleHudDraw.withAlpha(outline, alpha))
            }
        }
    }

    /** Hit-test the bottom-right resize handle. */
    fun isOverResizeCorner(mx: Int, my: Int): Boolean {
        if (lastW <= 0) return false
        val x0 = lastX + lastW - RESIZE_HANDLE
        val y0 = lastY + lastH - RESIZE_HANDLE
        return mx in x0..(lastX + lastW) && my in y0..(lastY + lastH)
    }

    /**
     * Hit-test the TOP-RIGHT corner — same x-band as the bottom-right handle
     * but the y-band is the top RESIZE_HANDLE pixels of the panel.
     */
    fun isOverResizeTopRight(mx: Int, my: Int): Boolean {
        if (lastW <= 0) return false
        val x0 = lastX + lastW - RESIZE_HANDLE
        val y0 = lastY
        val y1 = lastY + RESIZE_HANDLE
        return mx in x0..(lastX + lastW) && my in y0..y1
    }

    fun beginMove(mx: Int, my: Int) {
        moveActive = true
        moveStartMouseX = mx; moveStartMouseY = my
        moveStartX = lastX;   moveStartY = lastY
    }

    fun updateMove(mx: Int, my: Int) {
        if (!moveActive) return
        val client = class_310.method_1551()
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()
        val newX = (moveStartX + (mx - moveStartMouseX)).coerceIn(0, sw - lastW)
        val newY = (moveStartY + (my - moveStartMouseY)).coerceIn(0, sh - lastH)
        lastX = newX; lastY = newY
    }

    fun endMove() {
        if (!moveActive) return
        moveActive = false
        // Snap to edges if close enough.
        val window = class_310.method_1551().method_22683()
        var x = lastX
        var y = lastY
        // The right and bottom edges are tested first, so a panel within EDGE_SNAP of both
        // opposite edges snaps right or bottom.
        if (window.method_4486() - (x + lastW) <= EDGE_SNAP) x = window.method_4486() - lastW
        else if (x <= EDGE_SNAP) x = 0
        if (window.method_4502() - (y + lastH) <= EDGE_SNAP) y = window.method_4502() - lastH
        else if (y <= EDGE_SNAP) y = 0
        lastX = x; lastY = y
        // A failed config write is swallowed. Once moveActive is false, the next frame reads the
        // position from config again.
        runCatching { BattleHudClientConfigs.client.update { it.copy(logX = x, logY = y) } }
    }

    fun beginResize(mx: Int, my: Int) {
        resizeActive = true
        resizeFromTop = false
        resizeStartMouseX = mx; resizeStartMouseY = my
        resizeStartW = lastW;   resizeStartH = lastH
        resizeStartY = lastY
    }

    /**
     * Begin a top-right-corner resize. Grows the panel by dragging the top
     * edge upward (taller) while the right edge tracks the mouse (wider). The
     * bottom edge stays put. Min width/height clamps still apply.
     */
    fun beginResizeTopRight(mx: Int, my: Int) {
        resizeActive = true
        resizeFromTop = true
        resizeStartMouseX = mx; resizeStartMouseY = my
        resizeStartW = lastW;   resizeStartH = lastH
        resizeStartY = lastY
    }

    fun updateResize(mx: Int, my: Int) {
        if (!resizeActive) return
        val client = class_310.method_1551()
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()
        if (resizeFromTop) {
            // Top-edge drag: dy negative (upward) makes the panel TALLER by |dy|.
            // The bottom edge stays anchored at resizeStartY + resizeStartH.
            val dy = my - resizeStartMouseY
            val newW = (resizeStartW + (mx - resizeStartMouseX)).coerceIn(MIN_W, sw - lastX)
            val maxH = sh - 4
            // Dragging up (negative dy) makes the panel taller. Example: startY 100, startH 80, dy
            // -20 gives newH 100, deltaH 20, newY 80, and the bottom edge stays at 180.
            val newH = (resizeStartH - dy).coerceIn(MIN_H, maxH)
            // Reposition the top edge so the bottom edge stays where it was.
            val deltaH = newH - resizeStartH
            // If the top would go above 0, it is clamped there, and the bottom edge then moves
            // instead of staying anchored.
            val newY = (resizeStartY - deltaH).coerceIn(0, sh - newH)
            lastW = newW; lastH = newH; lastY = newY
        } else {
            val newW = (resizeStartW + (mx - resizeStartMouseX)).coerceIn(MIN_W, sw - lastX)
            // The height is capped so the bottom edge stays inside the window from the current
            // top.
            val newH = (resizeStartH + (my - resizeStartMouseY)).coerceIn(MIN_H, sh - lastY)
            lastW = newW; lastH = newH
        }
    }

    fun endResize() {
        if (!resizeActive) return
        resizeActive = false
        runCatching {
            // logY is saved too because a top-right resize moves the top edge. x never changes
            // during a resize, so logX is left alone.
            BattleHudClientConfigs.client.update {
                it.copy(logY = lastY, logW = lastW, logH = lastH)
            }
        }
    }

    /**
     * True when the user is currently dragging/resizing the chrome.
     */
    fun isInteractingWithChrome(): Boolean = moveActive || resizeActive

    // ── Selection-screen stand-down ───────────────────────────────────────────

    /**
     * True while Cobblemon's target-picker or switch-Pokémon selection is the
     * current battle action selection, so the log can stand down for it.
     */
    @JvmStatic
    fun yieldsToSelection(gui: BattleGUI): Boolean {
        // @JvmStatic lets Java callers invoke this as a static method on the object.
        val current = gui.currentActionSelection
        return current is BattleTargetSelection || current is BattleSwitchPokemonSelection
    }

    // ── Track click paging ───────────────────────────────────────────────────

    /** Page-up/page-down when the user clicks on the track (above/below the thumb). */
    fun pageOnTrackClick(mx: Int, my: Int): Boolean {
        if (!isOverTrack(mx, my)) return false
        val visibleRows = (dragVisibleHeight / LINE_H).coerceAtLeast(1)
        when {
            // A click above the thumb pages toward older rows (larger scrollLines), matching the
            // inverted thumb.
            my < thumbTop -> scrollBy(visibleRows)
            else          -> scrollBy(-visibleRows)
        }
        // scrollBy only floors at 0, so the page step is also capped at the maximum from the last
        // render.
        scrollLines = scrollLines.coerceIn(0, dragMaxScroll)
        return true
    }

    // ── Public render API ─────────────────────────────────────────────────────

    /**
     * Render the log panel **without** a mouse position. Skipped while a
     * BattleGUI is open. Hover-gated affordances (row hover wash, segment
     * tooltip) are not drawn because there is no cursor location to compare
     * against.
     *
     * Use [renderWithMouse] when you have a cursor position available.
     */
    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
        // Only this entry point stands down for an open BattleGUI. renderWithMouse draws
        // regardless.
        if (class_310.method_1551().field_1755 is BattleGUI) return
        renderInternal(context, theme, alpha, hoverable = false, mx = -1, my = -1)
    }

    /**
     * Render with an explicit mouse position so the hover wash and hover
     * tooltip can be drawn.
     */
    fun renderWithMouse(
        context: class_332, theme: BattleHudTheme, alpha: Float,
        mouseX: Int, mouseY: Int,
    ) {
        renderInternal(context, theme, alpha, hoverable = true, mx = mouseX, my = mouseY)
    }

    private fun renderInternal(
        context: class_332, theme: BattleHudTheme, alpha: Float,
        hoverable: Boolean, mx: Int, my: Int,
    ) {
        if (!open) return
        BattleLogManager.ensureSubscribed()
        val client = class_310.method_1551()
        val tr = client.field_1772

        // During a move or resize the config is not written until release, so the live drag
        // geometry is used instead of resolvePos.
        val pos = if (moveActive || resizeActive) {
            intArrayOf(lastX, lastY, lastW, lastH)
        } else resolvePos()
        val x = pos[0]; val y = pos[1]; val W = pos[2]; val H = pos[3]
        // Cache for hit-testing from input callbacks.
        lastX = x; lastY = y; lastW = W; lastH = H

        // Push forward in Z so the panel draws above other HUD layers.
        val ms = context.method_51448()
        ms.method_22903()
        ms.method_46416(0f, 0f, 200f)
        // The finally block pops the Z push even if rendering throws, keeping the matrix stack
        // balanced.
        try {
            renderImpl(context, tr, x, y, W, H, theme, alpha, hoverable, mx, my)
        } finally {
            ms.method_22909()
        }
    }

    private fun renderImpl(
        context: class_332, tr: class_327,
        x: Int, y: Int, W: Int, H: Int,
        theme: BattleHudTheme, alpha: Float,
        hoverable: Boolean, mx: Int, my: Int,
    ) {
        val client = class_310.method_1551()
        val window = client.method_22683()

        // ── Background 9-slice ───────────────────────────────────────────────
        context.method_51422(1f, 1f, 1f, alpha)
        NineSlice.draw(context, BattleInfoSkin.themed(TEX_PANEL), x, y + PANEL_TOP, W, H - PANEL_TOP, 32, 32, 6, 6, 14, 14)
        // Header strip.
        NineSlice.draw(context, BattleInfoSkin.themed(TEX_HEADER), x, y, W, HEADER_H, 64, 16, 14, 0, 8, 0)
        context.method_51422(1f, 1f, 1f, 1f)

        // ── Header content ───────────────────────────────────────────────────
        val field = BattleInfoStore.field
        val currentTurn = field?.turn ?: 0
        val headerText = if (currentTurn > 0) "Battle Log · Turn $currentTurn" else "Battle Log"
        context.method_51433(
            tr, headerText,
            x + PAD_X + 2, y + 4,
            BattleHudDraw.withAlpha(0xFFFFFFFF.toInt(), alpha), true
        )
        // Swatch + arrow cluster on the right side of the header.
        drawSwatches(context, tr, x, y, W, alpha, hoverable, mx, my)

        // ── Content area ─────────────────────────────────────────────────────
        val contentW = W - PAD_X - 2 - RAIL_GUTTER
        // Text starts at x + PAD_X + 2 and the scrollbar rail takes RAIL_GUTTER on the right,
        // leaving this width for row content.
        val rows = rowCache.rows(tr, theme, contentW)
        if (rows.isEmpty()) return

        val viewportTop = y + HEADER_H
        val viewportBottom = y + H - 2
        val visibleHeight = viewportBottom - viewportTop
        val totalLines = rows.size

        var fitFromTop = 0
        var fitHeight = 0
        // maxScroll counts rows that would still be hidden with the view pinned to the oldest row,
        // using real row heights. Turn banners are 14 px, so they are not counted as 10. Example:
        // visibleHeight 40, ten plain 10 px rows: fitFromTop = 4 and maxScroll = 6.
        while (fitFromTop < totalLines && fitHeight + rowHeight(rows[fitFromTop]) <= visibleHeight) {
            fitHeight += rowHeight(rows[fitFromTop]); fitFromTop++
        }
        val maxScroll = (totalLines - fitFromTop).coerceAtLeast(0)
        scrollLines = scrollLines.coerceIn(0, maxScroll)

        // scrollLines counts rows scrolled back from the newest entry. 0 shows the bottom of the
        // log, and endIdx is exclusive.
        val endIdx = totalLines - scrollLines
        var heightUsed = 0
        var startIdx = endIdx
        // Walks backwards from endIdx, adding older rows while they still fit, so the newest
        // visible row always sits at the bottom of the viewport.
        while (startIdx > 0 && heightUsed + rowHeight(rows[startIdx - 1]) <= visibleHeight) {
            heightUsed += rowHeight(rows[startIdx - 1]); startIdx--
        }

        var hoveredSegment: BattleLogColorizer.Segment? = null
        var ly = viewportTop
        // The floor of 1 keeps the fade division defined when the range is empty.
        val visibleCount = (endIdx - startIdx).coerceAtLeast(1)
        for (i in startIdx until endIdx) {
            val row = rows[i]
            val rh = rowHeight(row)
            // Rows fade from 0.65 for the oldest visible row toward full alpha for the newest,
            // without quite reaching it. Example: 5 visible rows give 0.65, 0.72, 0.79, 0.86,
            // 0.93.
            val rowAlphaFactor = 0.65f + 0.35f * ((i - startIdx).toFloat() / visibleCount)
            val rowAlpha = alpha * rowAlphaFactor

            // Only the first row of a TURN entry becomes a banner. rowHeight applies the same
            // test, so layout and drawing agree on its 14 px.
            if (row.kind == BattleLogManager.Kind.TURN && row.isFirstOfEntry) {
                val rowText = row.segments.joinToString("") { it.text }.trim()
                val bannerW = W - 22
                context.method_51422(1f, 1f, 1f, alpha)
                NineSlice.draw(context, BattleInfoSkin.themed(TEX_BANNER), x + 8, ly + 2, bannerW, 8, 64, 8, 4, 0, 4, 0)
                context.method_51422(1f, 1f, 1f, 1f)
                context.method_51433(
                    tr, rowText,
                    x + 8 + bannerW / 2 - tr.method_1727(rowText) / 2,
                    ly + 2,
                    BattleHudDraw.withAlpha(0xFFFFFFFF.toInt(), alpha), true
                )
                ly += rh; continue
            }

            if (row.isSideHeader) {
                val isPlayer = row.actionSide == BattleLogManager.ActionSide.PLAYER
                val label = if (isPlayer) "PLAYER:"
                    else if (com.selralor.core.client.EclipseCoreClient.isInRaidBattle) "BOSS:"
                    else "OPPONENT:"
                val labelColor = if (isPlayer) 0xFF7BC04F.toInt() else 0xFFE08484.toInt()
                val styled = class_2561.method_43470(label).method_27692(class_124.field_1067)
                val lw = tr.method_27525(styled)
                // The centre excludes most of the rail gutter. The rules on either side stop 4 px
                // short of the label.
                val cx = x + (W - RAIL_GUTTER + 4) / 2
                context.method_51439(tr, styled, cx - lw / 2, ly + 1, BattleHudDraw.withAlpha(labelColor, rowAlpha), true)
                val rule = BattleHudDraw.withAlpha(labelColor, rowAlpha * 0.55f)
                context.method_25294(x + PAD_X + 2, ly + 4, cx - lw / 2 - 4, ly + 5, rule)
                context.method_25294(cx + lw / 2 + 4, ly + 4, x + W - RAIL_GUTTER - 1, ly + 5, rule)
                ly += rh; continue
            }

            // Kinds with no entry in KIND_WASH, such as TURN, get no background wash.
            val wash = KIND_WASH[row.kind]
            if (wash != null) {
                context.method_25294(x + 3, ly - 1, x + W - RAIL_GUTTER, ly + LINE_H - 1, BattleHudDraw.withAlpha(wash, rowAlpha))
            }
            // Row hover wash, only when the mouse is actually over THIS row (hover-gated).
            if (hoverable && my in ly until (ly + rh)) {
                // setAlpha takes 0..255; rowAlpha is a 0..1 float. Convert before drawing.
                val hoverFill = BattleHudDraw.setAlpha(
                    theme.accent,
                    (24 * rowAlpha.coerceIn(0f, 1f)).toInt()
                )
                context.method_25294(
                    x + 1, ly - 1, x + W - RAIL_GUTTER, ly + rh - 1, hoverFill
                )
            }
            var sx = x + PAD_X + 2
            for (seg in row.segments) {
                val segW = BattleLogColorizer.segWidth(tr, seg)
                // Segment hover is tested only on the 10 px text band, even on taller rows. The
                // tooltip is drawn after all rows so it sits above them.
                if (hoverable && my in ly until (ly + LINE_H) && mx in sx until (sx + segW)) hoveredSegment = seg
                // Move-name segments render in bold with an underline.
                if (seg.isMove && seg.text.isNotBlank()) {
                    val styled = class_2561.method_43470(seg.text).method_27692(class_124.field_1067)
                    context.method_51439(tr, styled, sx, ly, BattleHudDraw.withAlpha(seg.color, rowAlpha), true)
                    context.method_25294(sx, ly + 9, sx + segW, ly + 10, BattleHudDraw.withAlpha(seg.color, rowAlpha * 0.8f))
                } else if (seg.isName && seg.text.isNotBlank()) {
                    // Pokémon-name segments render bold (no underline) so they read
                    // like labels but stay visually distinct from plain text.
                    val styled = class_2561.method_43470(seg.text).method_27692(class_124.field_1067)
                    context.method_51439(tr, styled, sx, ly, BattleHudDraw.withAlpha(seg.color, rowAlpha), true)
                } else {
                    context.method_51433(tr, seg.text, sx, ly, BattleHudDraw.withAlpha(seg.color, rowAlpha), true)
                }
                sx += segW
            }
            ly += rh
        }

        val hovered = hoveredSegment
        if (hovered != null && hovered.text.isNotBlank()) {
            BattleLogHoverTooltip.render(context, tr, hovered, mx, my, window.method_4486(), window.method_4502(), HudAlpha.hud())
        }

        // ── Scrollbar (skinned) ──────────────────────────────────────────────
        val railX = x + W - 9
        val trackTopLocal = viewportTop + 3
        val trackBottomLocal = y + H - 10
        val trackH = trackBottomLocal - trackTopLocal
        // The thumb sits at the bottom of the track when scrollLines is 0 and at the top when
        // scrollLines equals maxScroll. The floor of 1 avoids dividing by zero when everything
        // fits. Example: trackH 50, scroll 3 of 6 gives thumbY = top + 41 - 20 = top + 21.
        val thumbYLocal = trackTopLocal + (trackH - THUMB_H) - (trackH - THUMB_H) * scrollLines / maxScroll.coerceAtLeast(1)

        context.method_51422(1f, 1f, 1f, alpha)
        NineSlice.draw(context, BattleInfoSkin.themed(TEX_TRACK), railX, trackTopLocal, 6, trackBottomLocal - trackTopLocal, 6, 16, 0, 2, 0, 6)
        context.method_25293(BattleInfoSkin.themed(TEX_THUMB), railX + 1, thumbYLocal, 4, THUMB_H, 0f, 0f, 4, 9, 4, 9)
        context.method_51422(1f, 1f, 1f, 1f)

        trackTop = trackTopLocal
        trackBottom = trackBottomLocal
        // The hit zone is wider than the 6 px rail: it runs from one pixel left of it to the
        // panel's right edge.
        trackX0 = railX - 1
        trackX1 = x + W - 1
        thumbTop = thumbYLocal
        thumbBot = thumbYLocal + THUMB_H
        dragMaxScroll = maxScroll
        dragVisibleHeight = visibleHeight

        // ── Resize grip (top-right corner) ───────────────────────────────────
        // 8 diagonal stripes painted with the theme's border highlight on the
        // first and last row and the accent in between.
        val gripColor = BattleHudDraw.withAlpha(theme.borderHighlight, alpha * 0.95f)
        val gripFill = BattleHudDraw.withAlpha(theme.accent, alpha * 0.75f)
        val trX = x + W - 3
        for (row in 0 until 8) {
            val ly = y + row
            // Each row starts one pixel further right and ends at x + W - 2. This draws a triangle
            // 8 px wide at the top, narrowing to 1 px, over the top-right resize handle.
            val lx = x + W - 2 - 8 + row
            context.method_25294(lx, ly, trX + 1, ly + 1, if (row == 0 || row == 7) gripColor else gripFill)
        }
    }

    /**
     * The layout loops and drawing both depend on this. Changing a height here changes scroll
     * limits and the thumb position.
     */
    private fun rowHeight(r: LogRow): Int =
        if (r.kind == BattleLogManager.Kind.TURN && r.isFirstOfEntry) TURN_BANNER_H else LINE_H
}
