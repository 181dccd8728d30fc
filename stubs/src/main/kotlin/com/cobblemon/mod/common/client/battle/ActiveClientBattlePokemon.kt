// Stand-in for a field slot of Cobblemon's client-side battle: only what this mod calls.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.battles.Targetable
import com.cobblemon.mod.common.client.battle.animations.HealthChangeAnimation

class ActiveClientBattlePokemon(
    val actor: ClientBattleActor,
    /** The Pokémon in the slot; null while it is empty. */
    var battlePokemon: ClientBattlePokemon? = null,
) : Targetable {
    /** Position such as "p1a": the actor's id and the slot letter. */
    fun getPNX(): String = actor.showdownId + ('a' + actor.activePokemon.indexOf(this))

    val pnx: String get() = getPNX()

    val actorShowdownId: String get() = actor.showdownId

    /** RGB colour of the slot's role strip. */
    var hue: Int = 0xFFFFFF

    /** Where the slot's tile is drawn across the screen. */
    var xDisplacement: Float = 0f

    /** Where the slot's tile sits when hidden. */
    var invisibleX: Float = 0f

    /** Queued animations of this slot, run first to last. */
    val animations: ArrayDeque<HealthChangeAnimation> = ArrayDeque()

    /** Advances the first queued animation and drops it once it is over. */
    fun animate(tickDelta: Float) {
        val current = animations.firstOrNull() ?: return
        if (current.invoke(this, tickDelta)) animations.removeFirst()
    }

    override fun getDigit(forSide: Boolean): Int {
        val digit = actor.activePokemon.indexOf(this) + 1
        return if (forSide) digit else actor.side.battle.battleFormat.battleType.pokemonPerSide - digit + 1
    }
}
