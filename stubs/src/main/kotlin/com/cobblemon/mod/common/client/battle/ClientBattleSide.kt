// Stand-in for one side of Cobblemon's client-side battle: only what this mod calls.
package com.cobblemon.mod.common.client.battle

class ClientBattleSide {
    lateinit var battle: ClientBattle

    val actors: MutableList<ClientBattleActor> = mutableListOf()

    val activeClientBattlePokemon: List<ActiveClientBattlePokemon>
        get() = actors.flatMap { it.activePokemon }
}
