package com.selralor.battlehud.client.hud

import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Renders the themed tooltip for a hovered volatile readout — label plus
 * a short mechanic summary, wrapped to a max width — drawn at the cursor with
 * the shared panel style. Positioned so it never runs off-screen.
 *
 * Hit areas are collected per frame and published as an immutable snapshot,
 * so hit-testing always sees a complete frame.
 */
@Environment(EnvType.CLIENT)
object VolatileHoverTooltip {

    @Environment(EnvType.CLIENT)
    data class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val id: String, val label: String)

    @Volatile private var hits: List<Hit> = emptyList()
    private val frameHits = ArrayList<Hit>()

    fun beginFrame() { frameHits.clear() }

    fun record(x: Int, y: Int, w: Int, h: Int, id: String, label: String) {
        frameHits.add(Hit(x, y, w, h, id, label))
    }

    /**
     * Copy into a fresh list so hitTest reads a finished frame while frameHits is refilled; the
     * volatile write makes the new snapshot visible to other threads.
     */
    fun publish() { hits = frameHits.toList() }

    fun clear() {
        frameHits.clear()
        hits = emptyList()
    }

    /** The volatile resource under the cursor, or null. */
    fun hitTest(mx: Int, my: Int): Hit? =
        hits.firstOrNull { mx in it.x until it.x + it.w && my in it.y until it.y + it.h }

    /** Draw the tooltip near the cursor. */
    fun render(context: class_332, tr: class_327, hit: Hit, mouseX: Int, mouseY: Int) {
        val theme = BattleHudClientConfigs.theme()
        val title = hit.label
        val body = VolatileLabels.description(hit.id)
        // Without a description only the title is drawn.
        val lines = if (body != null) wrap(tr, body, 200) else emptyList()
        val widest = (lines + title).maxOf { tr.method_1727(it) }
        // 6px padding on each side, matching the tx + 6 text offset.
        val w = widest + 12
        // One 10px row per body line plus the title, plus 8px padding; two body lines give 3 * 10
        // + 8 = 38.
        val h = (lines.size + 1) * 10 + 8

        val client = class_310.method_1551()
        var tx = mouseX + 12
        var ty = mouseY + 10
        if (tx + w > client.method_22683().method_4486() - 2) tx = client.method_22683().method_4486() - w - 2
        if (ty + h > client.method_22683().method_4502() - 2) ty = client.method_22683().method_4502() - h - 2
        // Checked after the bottom clamp so a tooltip taller than the screen keeps its top edge
        // visible.
        if (ty < 2) ty = 2

        val alpha = HudAlpha.hud()
        val ms = context.method_51448()
        ms.method_22903()
        ms.method_46416(0f, 0f, 410f) // lift above other HUD layers
        try {
            BattleHudDraw.panel(context, tx, ty, w, h, theme, alpha, false)
            context.method_51433(tr, title, tx + 6, ty + 4,
                BattleHudDraw.withAlpha(VolatileLabels.color(hit.id), alpha), true)
            lines.forEachIndexed { i, line ->
                context.method_51433(tr, line, tx + 6, ty + 4 + (i + 1) * 10,
                    BattleHudDraw.withAlpha(theme.text, alpha), true)
            }
        } finally {
            // Popping in finally keeps the matrix stack balanced even if drawing throws.
            ms.method_22909()
        }
    }

    private fun wrap(tr: class_327, text: String, maxWidth: Int): List<String> {
        val out = ArrayList<String>()
        val line = StringBuilder()
        for (word in text.split(' ')) {
            val next = if (line.isEmpty()) word else "$line $word"
            // A word wider than maxWidth is never split; when the line is empty it is kept whole
            // on its own line.
            if (tr.method_1727(next) > maxWidth && line.isNotEmpty()) {
                out.add(line.toString())
                line.setLength(0)
                line.append(word)
            } else {
                line.setLength(0); line.append(next)
            }
        }
        if (line.isNotEmpty()) out.add(line.toString())
        return out
    }
}
