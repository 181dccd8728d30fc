// Stand-in for Cobblemon's battle screen: only what this mod and its mixins touch.
package com.cobblemon.mod.common.client.gui.battle

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

class BattleGUI : class_437(class_2561.method_43471("cobblemon.ui.battle")) {
    companion object {
        /** Texture of the general menu's Run tile; the mod finds that tile by this exact instance. */
        val runResource: class_2960 = class_2960.method_60655("cobblemon", "textures/gui/battle/battle_menu_run.png")
    }

    /** The screen's fade-in opacity (a mixin copies each value set). */
    var opacity = 0f

    /** The open action menu (general, moves, switch, targets...), or null between choices. */
    var currentActionSelection: BattleActionSelection? = null
        private set

    fun changeActionSelection(newSelection: BattleActionSelection?) {
        currentActionSelection = newSelection
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        currentActionSelection?.method_25394(context, mouseX, mouseY, delta)
    }

    /** A left click goes to the open action menu. */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0 && currentActionSelection?.mousePrimaryClicked(mouseX, mouseY) == true) return true
        return super.method_25402(mouseX, mouseY, button)
    }
}
