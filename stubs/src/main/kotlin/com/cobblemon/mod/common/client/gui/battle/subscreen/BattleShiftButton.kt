// Stand-in for Cobblemon's triple-battle shift button: a plain 36 x 16 box.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import net.minecraft.class_332

class BattleShiftButton(val x: Float, val y: Float) {
    fun isHovered(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= x && mouseX < x + 36 && mouseY >= y && mouseY < y + 16

    fun render(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(x.toInt(), y.toInt(), x.toInt() + 36, y.toInt() + 16, 0xFF707070.toInt())
    }
}
