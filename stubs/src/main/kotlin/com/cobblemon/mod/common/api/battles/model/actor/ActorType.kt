// Stand-in for Cobblemon's battle actor kinds: only what this mod calls.
package com.cobblemon.mod.common.api.battles.model.actor

enum class ActorType {
    PLAYER,
    WILD,
    NPC
}
