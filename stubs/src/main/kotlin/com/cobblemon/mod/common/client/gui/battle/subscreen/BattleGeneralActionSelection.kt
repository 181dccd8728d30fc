// Stand-in for Cobblemon's main battle menu (Fight / Switch / Run): only what this mod touches.
package com.cobblemon.mod.common.client.gui.battle.subscreen

import com.cobblemon.mod.common.battles.ForfeitActionResponse
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Fight and Switch open their menus and Run sets a forfeit response and closes the menu. The three
 * tiles go two per row, with gaps of 5 between columns and 3 between rows. A click stops at the
 * first tile that uses it.
 */
class BattleGeneralActionSelection(battleGUI: BattleGUI, request: SingleActionRequest) : BattleActionSelection(
    battleGUI, request, 12, class_310.method_1551().method_22683().method_4502() - 84, 185, 84,
    class_2561.method_43471("cobblemon.ui.battle.choose_action"),
) {
    /** Tiles fill a two-column grid in rank order. */
    val tiles: MutableList<BattleOptionTile> = mutableListOf()

    init {
        addTile(0, tex("fight"), "cobblemon.ui.battle.fight") {
            battleGUI.changeActionSelection(BattleMoveSelection(battleGUI, request))
        }
        addTile(1, tex("switch"), "cobblemon.ui.battle.switch") {
            battleGUI.changeActionSelection(BattleSwitchPokemonSelection(battleGUI, request))
        }
        addTile(2, BattleGUI.runResource, "cobblemon.ui.battle.run") {
            request.response = ForfeitActionResponse()
            battleGUI.changeActionSelection(null)
        }
    }

    private fun addTile(rank: Int, resource: class_2960, key: String, onClick: () -> Unit) {
        val tx = x + (rank % 2) * (BattleOptionTile.WIDTH + 5)
        val ty = y + (rank / 2) * (BattleOptionTile.HEIGHT + 3)
        tiles += BattleOptionTile(battleGUI, tx, ty, resource, class_2561.method_43471(key), onClick)
    }

    private fun tex(name: String) = class_2960.method_60655("cobblemon", "textures/gui/battle/battle_menu_$name.png")

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean =
        tiles.any { it.mousePrimaryClicked(mouseX, mouseY) }
}
