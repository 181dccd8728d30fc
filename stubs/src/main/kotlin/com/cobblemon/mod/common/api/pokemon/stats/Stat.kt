// Stand-in for Cobblemon's stat type: only what this mod reads.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.class_2960

interface Stat {
    val identifier: class_2960
    val showdownId: String
}
