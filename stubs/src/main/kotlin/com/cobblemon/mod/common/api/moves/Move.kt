// Stand-in for a Cobblemon move a Pokémon knows: only what this mod reads.
package com.cobblemon.mod.common.api.moves

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_5250

class Move(
    val template: MoveTemplate,
    var currentPp: Int = template.pp,
    var maxPp: Int = template.pp,
) {
    val type: ElementalType get() = template.elementalType
    val displayName: class_5250 get() = template.displayName
}
