// Stand-in for Cobblemon's battle menu option tile (Fight, Switch, Run...): a plain box with its label.
package com.cobblemon.mod.common.client.gui.battle.widgets

import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

class BattleOptionTile(
    val battleGUI: BattleGUI,
    val x: Int,
    val y: Int,
    val resource: class_2960,
    val text: class_2561,
    val onClick: () -> Unit,
) {
    fun isHovered(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT

    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val color = if (isHovered(mouseX.toDouble(), mouseY.toDouble())) 0xFF6A6A6A.toInt() else 0xFF404040.toInt()
        // Draws a flat grey box and ignores resource, where Cobblemon's tile draws that texture.
        context.method_25294(x, y, x + WIDTH, y + HEIGHT, color)
        context.method_51439(class_310.method_1551().field_1772, text, x + 4, y + 9, 0xFFFFFF, true)
    }

    /** Runs the tile's action when the click lands on it. */
    fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        if (!isHovered(mouseX, mouseY)) return false
        onClick()
        return true
    }

    companion object {
        const val WIDTH = 90
        const val HEIGHT = 26
    }
}
