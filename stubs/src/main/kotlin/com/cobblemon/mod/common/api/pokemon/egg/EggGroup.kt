// Stand-in for Cobblemon's egg groups: only what this mod reads (the names).
package com.cobblemon.mod.common.api.pokemon.egg

enum class EggGroup {
    MONSTER,
    WATER_1,
    WATER_2,
    WATER_3,
    BUG,
    FLYING,
    FIELD,
    FAIRY,
    GRASS,
    HUMAN_LIKE,
    MINERAL,
    AMORPHOUS,
    DITTO,
    DRAGON,
    UNDISCOVERED
}
