/*
 * Replaces the battle action menu with a cheer screen that shows three cheer tiles and a back
 * button. The superclass is given the bounds of the rank-0 tile. Clicking a tile sends a
 * RaidCheerChoicePayload for the current client battle, answers the pending request with a pass
 * and clears the action selection. The back button returns to a general action selection built on
 * the same request, so the turn can still be played.
 */
package com.selralor.core.client

import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleBackButton
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile
import com.selralor.battlehud.client.hud.BattleChromeSkin

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_6382

/**
 * Custom battle action screen for choosing a cheer type.
 */
@Environment(EnvType.CLIENT)
class RaidCheerSelection(battleGUI: BattleGUI, request: SingleActionRequest) :
    BattleActionSelection(battleGUI, request, 12, (class_310.method_1551().method_22683().method_4502() - 85), 99, 35, class_2561.method_43470("Cheer")) {

    /**
     * Placed 22 pixels above the window bottom, below the second tile row, which starts 56 pixels
     * up.
     */
    private val backButton = BattleBackButton(9f, class_310.method_1551().method_22683().method_4502() - 22f)
    private val tiles: MutableList<BattleOptionTile> = ArrayList()

    /**
     * Ranks 0 and 1 fill the top row, and rank 2 starts the second row on the left.
     */
    init {
        addCheerTile(0, "⚔ Attack Cheer", "ATTACK")
        addCheerTile(1, "⛨ Defense Cheer", "DEFENSE")
        addCheerTile(2, "❤ Heal Cheer", "HEAL")
    }

    private fun addCheerTile(rank: Int, label: String, type: String) {
        val (x, y) = optionTilePosition(rank)
        tiles += BattleOptionTile(battleGUI, x, y, BattleChromeSkin.cheerTileTexture(), class_2561.method_43470(label)) { sendCheer(type) }
    }

    private fun sendCheer(type: String) {
        // When no client battle exists, nothing is sent and the request stays unanswered.
        val battle = CobblemonClient.battle ?: return
        ClientPlayNetworking.send(RaidCheerChoicePayload(battle.battleId, type))

        // Cheer consumes the active Pokemon's turn: the pending request is answered with a pass.
        request.response = PassActionResponse
        battleGUI.changeActionSelection(null)
        class_310.method_1551().field_1724?.method_7353(class_2561.method_43470("§e📣 You cheered!"), true)
    }

    /**
     * Draws the back button first and then the tiles in insertion order.
     */
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        backButton.method_25394(context, mouseX, mouseY, delta)
        tiles.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    }

    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        // The back button is checked first, so a click over it never reaches a tile.
        if (backButton.isHovered(mouseX, mouseY)) {
            battleGUI.changeActionSelection(BattleGeneralActionSelection(battleGUI, request))
            return true
        }
        // any stops at the first tile that handles the click, so one click sends at most one
        // cheer.
        return tiles.any { it.mousePrimaryClicked(mouseX, mouseY) }
    }

    /**
     * Adds nothing to narration.
     */
    override fun method_47399(builder: class_6382) = Unit
}
