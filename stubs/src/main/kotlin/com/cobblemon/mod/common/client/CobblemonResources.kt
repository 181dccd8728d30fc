// Stand-in for Cobblemon's client resource ids (fonts): only what this mod reads.
package com.cobblemon.mod.common.client

import net.minecraft.class_2960

object CobblemonResources {
    /** The large UI font, used as a text style's font. */
    val DEFAULT_LARGE: class_2960 = class_2960.method_60655("cobblemon", "default_large")
}
