// Stand-in for a Cobblemon nature: only what this mod reads, and the stat it raises and lowers.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.pokemon.stats.Stat

class Nature(
    val name: String,
    val increasedStat: Stat? = null,
    val decreasedStat: Stat? = null,
) {
    /** Translation key of the nature's name. */
    val displayName: String get() = "cobblemon.nature.$name"
}
