package com.selralor.battlehud.api

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * One party member as a renderer shows it. HP arrives as a 0–1 fraction,
 * not as absolute values.
 */
@Environment(EnvType.CLIENT)
data class RosterEntry(
    val species: String,
    val form: String,
    /** Ball id, for an icon lookup. */
    val ball: String,
    val fainted: Boolean,
    val active: Boolean,
    /** Whether this member has been seen. */
    val seen: Boolean,
    val hpFraction: Float,
    /** Aspect tags; empty by default. */
    val aspects: List<String> = emptyList(),
    /** Primary status id; empty means none. */
    val status: String = "",
) {
    /** True when the aspects contain "shiny". */
    val shiny: Boolean get() = aspects.contains("shiny")
}
