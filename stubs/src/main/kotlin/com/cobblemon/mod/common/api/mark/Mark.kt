// Stand-in for a Cobblemon mark a Pokémon carries: only what this mod reads.
package com.cobblemon.mod.common.api.mark

import net.minecraft.class_2561

class Mark(
    val name: class_2561,
    /** Hex RGB such as "FFAA00", or null for the default colour. */
    val titleColour: String? = null,
)
