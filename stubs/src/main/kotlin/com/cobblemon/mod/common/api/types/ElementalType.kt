// Stand-in for Cobblemon's elemental type: only what this mod reads.
package com.cobblemon.mod.common.api.types

import net.minecraft.class_2561

class ElementalType(
    /** Lower-case id, e.g. "fire". */
    val name: String,
    val displayName: class_2561,
    /** RGB colour of the type. */
    val hue: Int,
) {
    override fun toString() = name
}
