// Stand-in for Cobblemon's client-side battle: only what this mod calls.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.ShowdownActionResponse
import java.util.UUID

class ClientBattle(
    val battleId: UUID = UUID.randomUUID(),
    val battleFormat: BattleFormat = BattleFormat(),
) {
    val side1: ClientBattleSide = ClientBattleSide()
    val side2: ClientBattleSide = ClientBattleSide()

    init {
        side1.battle = this
        side2.battle = this
    }

    val sides: List<ClientBattleSide> get() = listOf(side1, side2)

    /** One request per own active Pokémon that needs an answer this turn. */
    var pendingActionRequests: List<SingleActionRequest> = emptyList()

    /** True while the player still has to choose actions. */
    var mustChoose: Boolean = false

    var minimised: Boolean = false

    /** Every set of answers handed in by [checkForFinishedChoosing], in order, for the host and tests. */
    val standinSubmitted: MutableList<List<ShowdownActionResponse>> = mutableListOf()

    val firstUnansweredRequest: SingleActionRequest?
        get() = pendingActionRequests.firstOrNull { it.response == null }

    /** Hands in the answers once every pending request has one, and stops asking the player. */
    fun checkForFinishedChoosing() {
        if (pendingActionRequests.isEmpty() || firstUnansweredRequest != null) return
        // Cobblemon sends these answers to the server in a packet at this point, while this stub
        // only appends them to standinSubmitted.
        standinSubmitted.add(pendingActionRequests.map { it.response!! })
        mustChoose = false
    }

    /** The actor and active slot for a position such as "p1a" (actor "p1", slot a). */
    fun getPokemonFromPNX(pnx: String): Pair<ClientBattleActor, ActiveClientBattlePokemon> {
        val actor = sides.flatMap { it.actors }.first { it.showdownId == pnx.substring(0, 2) }
        return actor to actor.activePokemon[pnx[2] - 'a']
    }

    fun getParticipatingActor(uuid: UUID): ClientBattleActor? =
        sides.flatMap { it.actors }.firstOrNull { it.uuid == uuid }
}
