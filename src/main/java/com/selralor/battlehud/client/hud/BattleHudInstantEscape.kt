package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.ForfeitActionResponse
import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import kotlin.jvm.JvmStatic
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Instant escape from a wild battle: answer the first open request with a forfeit,
 * then pass every remaining request.
 */
@Environment(EnvType.CLIENT)
object BattleHudInstantEscape {

    /**
     * Attempt to escape. Returns true if the forfeit was sent (the remaining choice
     * requests are then passed); false if there is no battle, the opponent is not
     * wild, or there is no unanswered request.
     */
    @JvmStatic
    fun tryEscape(): Boolean {
        val battle = CobblemonClient.battle ?: return false
        // Only battles against a wild opponent can be escaped.
        val opponent = battle.side2.actors.firstOrNull() ?: return false
        if (opponent.type != ActorType.WILD) return false
        val request = battle.firstUnansweredRequest ?: return false
        // The forfeit goes only to the first open request. checkForFinishedChoosing follows each
        // response, this one included.
        request.response = ForfeitActionResponse()
        battle.checkForFinishedChoosing()
        // Answer all remaining choice requests with a pass.
        var next = battle.firstUnansweredRequest
        // The loop ends only once firstUnansweredRequest returns null; every request found after
        // the forfeit gets a pass.
        while (next != null) {
            next.response = PassActionResponse
            battle.checkForFinishedChoosing()
            next = battle.firstUnansweredRequest
        }
        return true
    }
}
