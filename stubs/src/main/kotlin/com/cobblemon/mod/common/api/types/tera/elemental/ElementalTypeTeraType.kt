// Stand-in for Cobblemon's Tera type that is one of the elemental types: only what this mod reads.
package com.cobblemon.mod.common.api.types.tera.elemental

import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.TeraType

class ElementalTypeTeraType(val type: ElementalType) : TeraType {
    override val name: String get() = type.name
}
