// Stand-in for Cobblemon's HP bar animation in battle: only what this mod's mixin targets.
package com.cobblemon.mod.common.client.battle.animations

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon

class HealthChangeAnimation(val newHealth: Float, val duration: Float = 20f) {
    private var passed = 0f
    private var start: Float? = null

    /** Moves the slot's HP towards [newHealth]; true once the animation is over. */
    fun invoke(active: ActiveClientBattlePokemon, deltaTicks: Float): Boolean {
        val pokemon = active.battlePokemon ?: return true
        val from = start ?: pokemon.hpValue.also { start = it }
        passed += deltaTicks
        val t = if (duration <= 0f) 1f else (passed / duration).coerceAtMost(1f)
        pokemon.hpValue = from + (newHealth - from) * t
        return t >= 1f
    }
}
