// Stand-in for Cobblemon's battle menu Back button: a plain 28 x 17 box.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import net.minecraft.class_332

/**
 * Hit-tests the cursor against the box and lightens its fill while hovered.
 */
class BattleBackButton(val x: Float, val y: Float) {
    fun isHovered(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT

    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val color = if (isHovered(mouseX.toDouble(), mouseY.toDouble())) 0xFFA0A0A0.toInt() else 0xFF707070.toInt()
        context.method_25294(x.toInt(), y.toInt(), x.toInt() + WIDTH, y.toInt() + HEIGHT, color)
    }

    private companion object {
        const val WIDTH = 28
        const val HEIGHT = 17
    }
}
