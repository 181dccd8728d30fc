package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Tracks which opponent chips are collapsed to arrow-only mode. Default is
 * "expanded"; toggling a key flips it between collapsed and expanded.
 *
 * The hit boxes of the collapse arrows are recorded per key via [recordArrowBox]
 * so [handleClick] can hit-test them.
 */
@Environment(EnvType.CLIENT)
object BattleWindowState {
    private val collapsed: HashSet<String> = HashSet()
    private val arrowBoxes: HashMap<String, Box> = HashMap()

    @Environment(EnvType.CLIENT)
    private class Box(var x: Int = 0, var y: Int = 0, var w: Int = 0, var h: Int = 0) {
        // Half-open: a box at x=10, w=5 covers 10 through 14; zero width never hits.
        fun contains(mx: Int, my: Int): Boolean = mx >= x && mx < x + w && my >= y && my < y + h
    }

    fun isExpanded(pnx: String): Boolean = pnx !in collapsed

    /**
     * Absent key: remove fails and it is added (collapsed); present: removed (expanded).
     */
    fun toggle(pnx: String) { if (!collapsed.remove(pnx)) collapsed.add(pnx) }

    /**
     * Every chip reads as expanded afterwards.
     */
    fun clear() { collapsed.clear(); arrowBoxes.clear() }

    fun recordArrowBox(pnx: String, x: Int, y: Int, w: Int, h: Int) {
        val b = arrowBoxes.getOrPut(pnx) { Box() }
        b.x = x; b.y = y; b.w = w; b.h = h
    }

    fun isOverArrow(pnx: String, mx: Int, my: Int): Boolean = arrowBoxes[pnx]?.contains(mx, my) == true

    fun handleClick(mx: Int, my: Int): Boolean {
        // Boxes persist until clear(); with overlaps, the first in HashMap order wins.
        val hit = arrowBoxes.entries.firstOrNull { it.value.contains(mx, my) } ?: return false
        val pnx = hit.key
        toggle(pnx)
        return true
    }
}
