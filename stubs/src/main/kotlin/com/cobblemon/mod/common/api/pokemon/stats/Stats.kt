// Stand-in for Cobblemon's stats: only what this mod reads.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.class_2960

/**
 * Holds only the six permanent stats; Cobblemon's enum also has accuracy and evasion.
 */
enum class Stats(override val showdownId: String, path: String) : Stat {
    HP("hp", "hp"),
    ATTACK("atk", "attack"),
    DEFENCE("def", "defence"),
    SPECIAL_ATTACK("spa", "special_attack"),
    SPECIAL_DEFENCE("spd", "special_defence"),
    SPEED("spe", "speed");

    override val identifier: class_2960 = class_2960.method_60655("cobblemon", path)

    companion object {
        /** The six stats a Pokémon keeps outside battle. */
        @JvmField
        val PERMANENT: Set<Stats> = linkedSetOf(HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED)
    }
}
