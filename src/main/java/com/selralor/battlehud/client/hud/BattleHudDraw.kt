package com.selralor.battlehud.client.hud

import com.selralor.battlehud.api.StatStage
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Shared drawing primitives: alpha/colour helpers and the visual building blocks
 * (bevelled panels, chips, status pills, stat grid).
 */
@Environment(EnvType.CLIENT)
object BattleHudDraw {

    // Compact low-profile label pills for the move HUD.
    private const val CHIP_HEIGHT = 12

    // --- Stat-stage grid -----------------------------------------------------------

    private val STAT_GRID_IDS = listOf("atk", "def", "spa", "spd", "spe", "accuracy", "evasion", "crit")
    private const val GRID_CELL_H = 10
    private const val GRID_CELL_W = 34
    private const val GRID_COLS = 4
    /**
     * 4 columns of 34px plus a 1px border each side gives 138px. The height fits two rows (8 ids /
     * 4 columns): 2 * 10 + 2 = 22px. More than 8 ids would draw rows below the card.
     */
    const val STAT_GRID_W = GRID_COLS * GRID_CELL_W + 2
    const val STAT_GRID_H = 2 * GRID_CELL_H + 2

    // --- Fade / alpha helpers ------------------------------------------------------

    fun withAlpha(color: Int, factor: Float): Int {
        // Factors at or above 1 return the colour unchanged, so this can only lower alpha. For
        // example, alpha 0x80 with factor 0.5 gives 0x40.
        if (factor >= 1f) return color
        val f = factor.coerceIn(0f, 1f)
        val a = (((color ushr 24) and 0xFF) * f).toInt()
        return (a shl 24) or (color and 0xFFFFFF)
    }

    /**
     * Replaces the alpha byte outright, clamped to 0..255, and ignores the colour's existing
     * alpha.
     */
    fun setAlpha(color: Int, alpha: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (color and 0xFFFFFF)

    /**
     * Per-channel linear blend, alpha included: t=0 gives a and t=1 gives b. toInt truncates, so a
     * 127.5 midpoint becomes 127.
     */
    fun mix(a: Int, b: Int, t: Float): Int {
        val w = t.coerceIn(0f, 1f); val inv = 1f - w
        val aa = (a ushr 24) and 0xFF; val ar = (a ushr 16) and 0xFF; val ag = (a ushr 8) and 0xFF; val ab = a and 0xFF
        val ba = (b ushr 24) and 0xFF; val br = (b ushr 16) and 0xFF; val bg = (b ushr 8) and 0xFF; val bb = b and 0xFF
        val ra = (aa * inv + ba * w).toInt().coerceIn(0, 255)
        val rr = (ar * inv + br * w).toInt().coerceIn(0, 255)
        val rg = (ag * inv + bg * w).toInt().coerceIn(0, 255)
        val rb = (ab * inv + bb * w).toInt().coerceIn(0, 255)
        return (ra shl 24) or (rr shl 16) or (rg shl 8) or rb
    }

    // --- Bevelled panel ------------------------------------------------------------

    /** Solid bevelled rect with softened (not hard 45°) corners. Rects smaller than
     *  4px on either side are drawn as a plain rect instead. */
    fun beveledRect(context: class_332, x: Int, y: Int, w: Int, h: Int, color: Int) {
        // The 2px stair insets need at least 4px per side; smaller sizes would produce inverted
        // rects.
        if (w < 4 || h < 4) { context.method_25294(x, y, x + w, y + h, color); return }
        val x2 = x + w; val y2 = y + h
        // Row-wise corner bevels: each row is inset by the staircase depth.
        context.method_25294(x + 2, y, x2 - 2, y + 1, color)
        context.method_25294(x + 1, y + 1, x2 - 1, y + 2, color)
        // The body spans rows y+2 to y2-2, so at h=4 it is empty and only the four stair rows
        // draw.
        context.method_25294(x, y + 2, x2, y2 - 2, color)
        context.method_25294(x + 1, y2 - 2, x2 - 1, y2 - 1, color)
        context.method_25294(x + 2, y2 - 1, x2 - 2, y2, color)
    }

    fun beveledGradient(context: class_332, x: Int, y: Int, w: Int, h: Int, top: Int, bottom: Int) {
        if (w < 4 || h < 4) { context.method_25296(x, y, x + w, y + h, top, bottom); return }
        val x2 = x + w; val y2 = y + h
        // The stair rows are flat top and bottom colours, so the gradient only covers the middle
        // h-4 rows.
        context.method_25296(x + 2, y, x2 - 2, y + 1, top, top)
        context.method_25296(x + 1, y + 1, x2 - 1, y + 2, top, top)
        context.method_25296(x, y + 2, x2, y2 - 2, top, bottom)
        context.method_25296(x + 1, y2 - 2, x2 - 1, y2 - 1, bottom, bottom)
        context.method_25296(x + 2, y2 - 1, x2 - 2, y2, bottom, bottom)
    }

    /** Like [beveledGradient] but only the TOP corners are cut, so the header band's
     *  bottom meets the flat body seam cleanly. */
    fun topBeveledGradient(context: class_332, x: Int, y: Int, w: Int, h: Int, top: Int, bottom: Int) {
        // Only the top two rows are inset, so h=3 still leaves a 1-row body.
        if (w < 4 || h < 3) { context.method_25296(x, y, x + w, y + h, top, bottom); return }
        val x2 = x + w; val y2 = y + h
        context.method_25296(x + 2, y, x2 - 2, y + 1, top, top)
        context.method_25296(x + 1, y + 1, x2 - 1, y + 2, top, top)
        context.method_25296(x, y + 2, x2, y2, top, bottom)
    }

    /**
     * The standard rounded panel: a bevelled border, a vertical body gradient, an
     * optional header band with a highlight rule, a top sheen, a light left edge, a
     * darker right edge and a subtle lower shade. Panels smaller than 6px on either
     * side are a plain fill. [alpha] fades the whole panel.
     */
    fun panel(context: class_332, x: Int, y: Int, w: Int, h: Int, theme: BattleHudTheme, alpha: Float = 1f, header: Boolean = true) {
        // The inner gradient is inset 1px per side and bevelled again, which needs 4px inside, so
        // 6px outside.
        if (w < 6 || h < 6) { context.method_25294(x, y, x + w, y + h, withAlpha(theme.panelMid, alpha)); return }
        val border = withAlpha(theme.border, alpha)
        val light = withAlpha(theme.borderHighlight, alpha)
        val top = withAlpha(theme.panelTop, alpha)
        val bot = withAlpha(theme.panelBottom, alpha)
        // setAlpha ignores the colour's own alpha, so these fixed-opacity overlays are scaled by
        // the clamped fade explicitly. For example, at alpha 0.5 the glass gets 76 * 0.5 = 38.
        val p = alpha.coerceIn(0f, 1f)
        val glass = setAlpha(mix(theme.headerTop, 0xFFFFFFFF.toInt(), 0.30f), (76 * p).toInt())
        val lowerShade = setAlpha(mix(theme.panelBottom, 0xFF000408.toInt(), 0.50f), (132 * p).toInt())
        val faceLight = withAlpha(theme.borderHighlight, alpha * 0.30f)

        // Beveled outer frame, then the soft-cornered body gradient.
        beveledRect(context, x, y, w, h, border)
        beveledGradient(context, x + 1, y + 1, w - 2, h - 2, top, bot)

        // Header band + highlight rule.
        if (header && h >= 14) {
            // The band covers y+1 to y+10 and the rule sits on the next row. The h >= 14 guard
            // leaves body below them.
            val headerH = 9
            topBeveledGradient(
                context,
                x + 1,
                y + 1,
                w - 2,
                headerH,
                withAlpha(theme.headerTop, alpha),
                withAlpha(theme.headerBottom, alpha)
            )
            // Inset 2px so the rule stays inside the 1px border.
            context.method_25294(x + 2, y + 1 + headerH, x + w - 2, y + 2 + headerH, withAlpha(theme.borderHighlight, alpha * 0.55f))
        }

        // Compact beveled glass: a top sheen, little side bevels, and a subtle lower shade.
        if (w > 8) context.method_25296(x + 3, y + 2, x + w - 3, y + 3, glass, withAlpha(0xFFFFFFFF.toInt(), alpha * 0.20f))
        // The side edges stop 3px short of top and bottom so they don't cross the bevelled
        // corners.
        context.method_25294(x + 1, y + 3, x + 2, y + h - 3, faceLight)
        context.method_25294(x + w - 2, y + 3, x + w - 1, y + h - 3, withAlpha(theme.border, alpha * 0.55f))
        if (w > 8) context.method_25296(x + 3, y + h - 3, x + w - 3, y + h - 2, withAlpha(0xFFFFFFFF.toInt(), alpha * 0.05f), lowerShade)
    }

    // --- Chip ----------------------------------------------------------------------

    fun chipWidth(textRenderer: class_327, text: String): Int = textRenderer.method_1727(text) + 8

    /**
     * Returns the drawn width so callers can lay chips out in a row.
     */
    fun chip(context: class_332, textRenderer: class_327, text: String, x: Int, y: Int, fg: Int, theme: BattleHudTheme, alpha: Float = 1f): Int {
        val w = chipWidth(textRenderer, text); val h = CHIP_HEIGHT
        val x2 = x + w; val y2 = y + h

        // Light beveled capsule: a panel gradient body with a highlight along the top
        // and an underline tinted with the text colour.
        context.method_25296(x + 1, y + 1, x2 - 1, y2 - 1, withAlpha(theme.panelTop, alpha), withAlpha(theme.panelBottom, alpha))
        // Top/bottom rows inset 2px and side columns inset 1px vertically leave the four corner
        // pixels empty, giving the rounded capsule.
        context.method_25294(x + 2, y, x2 - 2, y + 1, withAlpha(theme.panelTop, alpha))
        context.method_25294(x + 2, y2 - 1, x2 - 2, y2, withAlpha(theme.panelBottom, alpha))
        context.method_25294(x, y + 1, x + 1, y2 - 1, withAlpha(theme.panelMid, alpha))
        context.method_25294(x2 - 1, y + 1, x2, y2 - 1, withAlpha(theme.panelMid, alpha))
        context.method_25294(x + 2, y + 1, x2 - 2, y + 2, withAlpha(theme.borderHighlight, alpha * 0.60f))
        // The underline sits on the second-to-last row, just inside the bottom edge.
        context.method_25294(x + 2, y2 - 2, x2 - 2, y2 - 1, withAlpha(fg, alpha * 0.55f))

        context.method_51433(textRenderer, text, x + 4, y + 2, withAlpha(fg, alpha), true)
        return w
    }

    // --- Status pill (HP-menu badge) ------------------------------------------------

    /** Small beveled status badge. [baseColor] is the status's own colour. */
    fun statusPill(context: class_332, tr: class_327, label: String, x: Int, y: Int, baseColor: Int, alpha: Float = 1.0f): Int {
        // Same padding as chipWidth but 9px tall, with text at y+1 instead of y+2.
        val w = tr.method_1727(label) + 8
        val h = 9
        val ink = 0xFF012814.toInt()
        val pillBorder = mix(baseColor, ink, 0.42f)
        val pillTop = mix(baseColor, 0xFFFFFFFF.toInt(), 0.16f)
        val pillBottom = mix(baseColor, ink, 0.20f)
        // The fixed 172/152 alphas are further scaled by [alpha] through withAlpha below.
        val highlight = setAlpha(mix(baseColor, 0xFFFFFFFF.toInt(), 0.38f), 172)
        val inset = setAlpha(mix(baseColor, ink, 0.46f), 152)
        // The full fill is mostly covered by the inner gradient, leaving only a 1px rim of
        // pillBorder.
        context.method_25294(x, y, x + w, y + h, withAlpha(pillBorder, alpha))
        context.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(pillTop, alpha), withAlpha(pillBottom, alpha))
        context.method_25294(x + 1, y + 1, x + w - 1, y + 2, withAlpha(highlight, alpha))
        context.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, withAlpha(inset, alpha))
        context.method_51433(tr, label, x + 4, y + 1, withAlpha(0xFFFFFFFF.toInt(), alpha), true)
        return w
    }

    // --- Stat grid ----------------------------------------------------------------

    fun statLabelColor(statId: String): Int = when (statId) {
        "accuracy" -> 0xFF60AFAF.toInt()
        "evasion" -> 0xFF7FC034.toInt()
        "atk" -> 0xFFE46465.toInt()
        "def" -> 0xFFFFA24D.toInt()
        "spa" -> 0xFF6F80FF.toInt()
        "spd" -> 0xFFC680FF.toInt()
        "spe" -> 0xFFF4E46B.toInt()
        "crit" -> 0xFFFF7BC8.toInt()
        else -> 0xFFCCCCCC.toInt()
    }

    /** Stat-stage grid: a border/gradient card with one cell per [STAT_GRID_IDS] slot —
     *  stat name on the left, the signed stage number right-aligned (green +, red −,
     *  a dim dash for 0). */
    fun statGrid(context: class_332, tr: class_327, x: Int, y: Int, stages: List<StatStage>, theme: BattleHudTheme, alpha: Float) {
        beveledRect(context, x, y, STAT_GRID_W, STAT_GRID_H, withAlpha(theme.border, alpha))
        beveledGradient(context, x + 1, y + 1, STAT_GRID_W - 2, STAT_GRID_H - 2,
            withAlpha(theme.panelTop, alpha), withAlpha(theme.panelBottom, alpha))
        for ((i, stat) in STAT_GRID_IDS.withIndex()) {
            // Row-major: index 5 ("accuracy") lands at col 1, row 1, i.e. x+35, y+11.
            val col = i % GRID_COLS
            val row = i / GRID_COLS
            val cx = x + 1 + col * GRID_CELL_W
            val cy = y + 1 + row * GRID_CELL_H
            // Stats missing from [stages] show as 0; with duplicates, the first match wins.
            val value = stages.find { it.stat == stat }?.stage ?: 0
            drawStatGridCell(context, tr, cx, cy, stat, value, theme, alpha)
        }
    }

    private fun drawStatGridCell(context: class_332, tr: class_327, x: Int, y: Int, statId: String, stage: Int, theme: BattleHudTheme, alpha: Float) {
        val nameColor = statLabelColor(statId)
        val valueColor = when {
            stage > 0 -> 0xFFAABD15.toInt()
            stage < 0 -> 0xFFFF5555.toInt()
            else -> theme.dim
        }
        val displayName = statShort(statId)
        // Zero shows a dash, because stageText returns an empty string for 0.
        val displayValue = if (stage == 0) "—" else stageText(stage)

        // One compact cell: tinted fill + a divider line along its bottom. statGrid() draws
        // the card border around the whole grid, so no border per-cell.
        context.method_25294(x, y, x + GRID_CELL_W, y + GRID_CELL_H, withAlpha(mix(theme.panelMid, nameColor, 0.10f), alpha * 0.65f))
        context.method_25294(x, y + GRID_CELL_H - 1, x + GRID_CELL_W, y + GRID_CELL_H, withAlpha(theme.border, alpha * 0.35f))

        context.method_51433(tr, displayName, x + 2, y + 1, withAlpha(nameColor, alpha), true)
        val valueWidth = tr.method_1727(displayValue)
        // Right-aligned 2px from the cell edge: a 12px-wide value starts at x+20.
        context.method_51433(tr, displayValue, x + GRID_CELL_W - valueWidth - 2, y + 1, withAlpha(valueColor, alpha), true)
    }

    /**
     * Negative numbers already carry their minus sign; only positives get "+".
     */
    fun stageText(stage: Int): String = if (stage > 0) "+$stage" else if (stage < 0) "$stage" else ""

    /**
     * Unknown ids fall back to a capitalised first letter, e.g. "hp" becomes "Hp".
     */
    fun statShort(stat: String): String = when (stat) {
        "atk" -> "Atk"; "def" -> "Def"; "spa" -> "SpA"; "spd" -> "SpD"
        "spe" -> "Spe"; "accuracy" -> "Acc"; "evasion" -> "Eva"; "crit" -> "Crit"
        else -> stat.replaceFirstChar { it.uppercase() }
    }
}
