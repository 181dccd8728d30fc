// Stand-in for Cobblemon's sound registry: only what this mod calls.
package com.cobblemon.mod.common

import net.minecraft.class_2960
import net.minecraft.class_3414

object CobblemonSounds {
    @JvmField
    val PC_CLICK: class_3414 = class_3414.method_47908(class_2960.method_60655("cobblemon", "pc.click"))
}
