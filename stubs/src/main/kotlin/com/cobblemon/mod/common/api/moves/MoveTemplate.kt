// Stand-in for Cobblemon's move template: only what this mod reads.
package com.cobblemon.mod.common.api.moves

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561
import net.minecraft.class_5250

class MoveTemplate(
    val name: String,
    val elementalType: ElementalType,
    val damageCategory: DamageCategory = DamageCategory.STATUS,
    val power: Double = 0.0,
    val accuracy: Double = 100.0,
    val pp: Int = 10,
    val priority: Int = 0,
    val effectChances: Array<Double> = emptyArray(),
    val displayName: class_5250 = class_2561.method_43471("cobblemon.move.$name"),
    val description: class_5250 = class_2561.method_43471("cobblemon.move.$name.desc"),
)
