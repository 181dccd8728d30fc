// Stand-in for Cobblemon's ability template: only what this mod reads.
package com.cobblemon.mod.common.api.abilities

class AbilityTemplate(
    val name: String,
    val displayName: String = "cobblemon.ability.$name",
)
