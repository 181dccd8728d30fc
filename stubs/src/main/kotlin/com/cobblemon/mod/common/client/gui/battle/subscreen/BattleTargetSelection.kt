// Stand-in for Cobblemon's move-target menu: its type is checked by this mod, and its TargetTile is a mixin target.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import net.minecraft.class_2561
import net.minecraft.class_332

class BattleTargetSelection(battleGUI: BattleGUI, request: SingleActionRequest, val response: MoveActionResponse) :
    BattleActionSelection(battleGUI, request, 12, 20, 190, 100, class_2561.method_43471("cobblemon.ui.battle.choose_target")) {

    /** One choosable target; clicking it answers the request with the move on that target. */
    inner class TargetTile(private val target: ActiveClientBattlePokemon, private val x: Float, private val y: Float) {
        /**
         * Returns the menu's response unchanged, unlike Cobblemon, whose tile answers with this
         * target's position as targetPnx.
         */
        fun getResponse(): MoveActionResponse = response

        fun render(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
            context.method_25294(x.toInt(), y.toInt(), x.toInt() + 90, y.toInt() + 30, 0xFF505050.toInt())
        }

        fun onClick() {
            request.response = getResponse()
            battleGUI.changeActionSelection(null)
        }
    }
}
