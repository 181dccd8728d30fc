/*
 * Adds a cheer entry to Cobblemon's general action menu during raid battles and reacts to the
 * server's cheer acknowledgement. addCheerTile appends the tile to the menu's existing tiles, and
 * clicking it opens RaidCheerSelection. handleCheerAck undoes the pass that RaidCheerSelection set
 * when the server rejects the cheer for the current battle.
 */
package com.selralor.core.client

import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile
import com.selralor.battlehud.client.hud.BattleChromeSkin
import com.selralor.battlehud.client.hud.RaidEventStore

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310

/**
 * Cheer UI hooks built on Cobblemon's battle UI APIs.
 */
@Environment(EnvType.CLIENT)
object RaidCheerUi {
    @JvmStatic
    fun addCheerTile(selection: BattleGeneralActionSelection) {
        // No tile is added outside a raid, without an active battle Pokémon, when zero or fewer
        // cheers remain, or when a move id already starts with "cheer".
        if (!EclipseCoreClient.isInRaidBattle) return
        val request = selection.request
        val ownUuid = request.activePokemon.battlePokemon?.uuid ?: return
        val remaining = RaidEventStore.cheersRemainingFor(ownUuid)
        if (remaining <= 0) return
        if (request.moveSet?.moves?.any { move -> move.id.startsWith("cheer") } == true) return

        // The next free grid slot: with four tiles present, rank 4 gives x = 12 and y = startY +
        // 58.
        val rank = selection.tiles.size
        val (x, y) = optionTilePosition(rank)
        selection.tiles += BattleOptionTile(
            selection.battleGUI,
            x,
            y,
            BattleChromeSkin.cheerTileTexture(),
            class_2561.method_43470("Cheer ($remaining left)")
        ) {
            selection.battleGUI.changeActionSelection(RaidCheerSelection(selection.battleGUI, request))
        }
    }

    fun handleCheerAck(payload: RaidCheerAckPayload) {
        val battle = CobblemonClient.battle ?: return
        // Ignores acknowledgements for other battles and acknowledgements that report success.
        if (battle.battleId != payload.battleId || payload.accepted) return
        // Server rejected the cheer: un-consume the pending
        // Cobblemon action request so the player's turn is not silently lost.
        for (req in battle.pendingActionRequests) {
            // Resets every pending request answered with a pass, not only the one the cheer set.
            if (req.response == PassActionResponse) req.response = null
        }
        // Marks the battle as needing the player's choice again.
        battle.mustChoose = true
        class_310.method_1551().field_1724?.method_7353(class_2561.method_43470("§cCheer failed: ${payload.message}"), true)
    }
}
