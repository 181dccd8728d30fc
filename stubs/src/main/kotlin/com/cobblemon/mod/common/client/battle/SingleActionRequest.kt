// Stand-in for one Pokémon's action request in Cobblemon's client-side battle: only what this mod calls.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.battles.ShowdownActionRequest
import com.cobblemon.mod.common.battles.ShowdownActionResponse
import com.cobblemon.mod.common.battles.ShowdownMoveset

class SingleActionRequest(
    val activePokemon: ActiveClientBattlePokemon,
    /** The moves it may use; null when no move is asked for. */
    val moveSet: ShowdownMoveset? = null,
    val forceSwitch: Boolean = false,
) {
    /** The player's answer; null until answered. */
    var response: ShowdownActionResponse? = null

    companion object {
        /** One request per active Pokémon of [actor], paired in order with the request's entries. */
        fun composeFrom(actor: ClientBattleActor, request: ShowdownActionRequest): List<SingleActionRequest> =
            actor.activePokemon.mapIndexed { i, active ->
                SingleActionRequest(active, request.active?.getOrNull(i), request.forceSwitch.getOrElse(i) { false })
            }
    }
}
