// Stand-in for the ability a Cobblemon Pokémon has: only what this mod reads.
package com.cobblemon.mod.common.api.abilities

class Ability(val template: AbilityTemplate) {
    val name: String get() = template.name
    val displayName: String get() = template.displayName
}
