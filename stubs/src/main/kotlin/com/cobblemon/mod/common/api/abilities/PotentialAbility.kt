// Stand-in for an ability a Cobblemon species or form may have: only what this mod reads.
package com.cobblemon.mod.common.api.abilities

interface PotentialAbility {
    val template: AbilityTemplate
}
