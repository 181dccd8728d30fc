// Stand-in for Cobblemon's base of the battle action menus: only what this mod calls and overrides.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_6382

abstract class BattleActionSelection(
    val battleGUI: BattleGUI,
    val request: SingleActionRequest,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val title: class_2561,
) {
    /** Draws the menu (its widget part). */
    open fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_48579(context, mouseX, mouseY, delta)
    }

    open fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    open fun method_47399(builder: class_6382) {}

    /** A left click on the menu; true when it was used. */
    open fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean = false
}
