/*
 * Queues brief ability callouts and draws them as stacked panels whose offset and opacity come
 * from the ticks elapsed since each was triggered. tick advances the shared counter that trigger
 * stamps onto each popup and render compares against, so popups only age while tick is being
 * called. render prunes expired entries from the deque before drawing the rest, each later popup
 * above the earlier ones.
 */
package com.selralor.battlehud.client.hud

import java.util.concurrent.ConcurrentLinkedDeque
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Short-lived "ability used" callouts — slide in, linger, fade out. */
@Environment(EnvType.CLIENT)
object AbilityPopupRenderer {

    /**
     * A popup is dropped once more than 50 ticks have passed, so it draws for elapsed values 0
     * through 50.
     */
    private const val DURATION_TICKS = 50L
    private const val SLIDE_IN_TICKS = 6L
    private const val FADE_OUT_TICKS = 10L

    private const val PANEL_W = 156
    private const val PANEL_H = 26

    private data class Popup(
        val pokemonName: String,
        val abilityName: String,
        val foe: Boolean,
        val startTick: Long,
    )

    /**
     * Concurrent deque so trigger and clear may run while render walks it; its iterator does not
     * fail on concurrent changes.
     */
    private val queue = ConcurrentLinkedDeque<Popup>()
    private var tickCount = 0L

    fun tick() {
        tickCount++
    }

    fun trigger(pokemonName: String, abilityName: String, foe: Boolean) {
        queue.addLast(Popup(pokemonName, abilityName, foe, tickCount))
    }

    fun clear() = queue.clear()

    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
        if (queue.isEmpty()) return
        val client = class_310.method_1551()
        val tr: class_327 = client.field_1772
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()

        val iterator = queue.iterator()
        val activePopups = ArrayList<Popup>()
        while (iterator.hasNext()) {
            val p = iterator.next()
            val elapsed = tickCount - p.startTick
            if (elapsed > DURATION_TICKS) {
                iterator.remove()
                continue
            }
            activePopups.add(p)
        }

        var index = 0
        val baseY = sh / 2 - 30

        for (popup in activePopups) {
            val elapsed = tickCount - popup.startTick

            val slideIn = elapsed < SLIDE_IN_TICKS
            val slidePx: Float = when {
                // While sliding in, the offset shrinks from a full panel width to zero, e.g.
                // elapsed 3 gives (1 - 3/6) * 156 = 78 px.
                slideIn -> (1f - elapsed.toFloat() / SLIDE_IN_TICKS) * PANEL_W
                // After tick 40 it slides back out, e.g. elapsed 45 gives (45 - 40) / 10 * 156 =
                // 78 px.
                elapsed > DURATION_TICKS - FADE_OUT_TICKS -> (elapsed - (DURATION_TICKS - FADE_OUT_TICKS)).toFloat() / FADE_OUT_TICKS * PANEL_W
                else -> 0f
            }

            // Opacity follows the slide: rising from 0 to 1 on entry, falling from 1 to 0 over the
            // last 10 ticks, then scaled by the caller's alpha.
            val fade = when {
                slideIn -> elapsed.toFloat() / SLIDE_IN_TICKS
                elapsed > DURATION_TICKS - FADE_OUT_TICKS -> 1f - (elapsed - (DURATION_TICKS - FADE_OUT_TICKS)).toFloat() / FADE_OUT_TICKS
                else -> 1f
            }
            val frameAlpha = alpha * fade

            // Foe popups rest 8 px from the right edge and slide off rightwards; others rest 8 px
            // from the left and slide off leftwards.
            val x = if (popup.foe)
                (sw - PANEL_W - 8 + slidePx).toInt()
            else
                (-slidePx + 8).toInt()
            // Each popup in queue order sits 30 px above the previous one, leaving 4 px between 26
            // px panels.
            val y = baseY - index * 30

            val accent = if (popup.foe) 0xFFE08A8A.toInt() else 0xFF7BC0FF.toInt()
            BattleHudDraw.panel(context, x, y, PANEL_W, PANEL_H, theme, frameAlpha, false)

            val stripeX = if (popup.foe) x + PANEL_W - 3 else x + 1
            context.method_25294(stripeX, y + 3, stripeX + 2, y + PANEL_H - 3, BattleHudDraw.withAlpha(accent, frameAlpha))

            val label = "Ability"
            context.method_51433(tr, label, x + 8, y + 4, BattleHudDraw.withAlpha(accent, frameAlpha), true)
            context.method_51433(tr, popup.abilityName, x + 8, y + 14, BattleHudDraw.withAlpha(theme.text, frameAlpha), true)

            // Right-aligns the name 8 px inside the panel by subtracting its measured width.
            val whoX = x + PANEL_W - tr.method_1727(popup.pokemonName) - 8
            context.method_51433(tr, popup.pokemonName, whoX, y + 4, BattleHudDraw.withAlpha(theme.dim, frameAlpha), true)

            index++
        }
    }
}
