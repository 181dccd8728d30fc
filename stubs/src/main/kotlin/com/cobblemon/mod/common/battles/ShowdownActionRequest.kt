// Stand-in for a battle action request sent to the client: only what this mod passes on.
package com.cobblemon.mod.common.battles

class ShowdownActionRequest(
    /** One move set per active Pokémon of the actor, in order; null when no move is asked for. */
    val active: List<ShowdownMoveset>? = null,
    /** Per active Pokémon: whether it must switch out. */
    val forceSwitch: List<Boolean> = emptyList(),
)
