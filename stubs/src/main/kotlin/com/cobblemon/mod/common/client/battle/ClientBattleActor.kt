// Stand-in for a participant (player, wild Pokémon, NPC) of Cobblemon's client-side battle: only what this mod calls.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import net.minecraft.class_2561
import java.util.UUID

class ClientBattleActor(
    /** "p1", "p2", ... */
    val showdownId: String,
    val displayName: class_2561,
    val uuid: UUID,
    val type: ActorType = ActorType.PLAYER,
) {
    lateinit var side: ClientBattleSide

    /** This actor's Pokémon on the field, slot a first. */
    val activePokemon: MutableList<ActiveClientBattlePokemon> = mutableListOf()
}
