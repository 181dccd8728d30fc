// Stand-in for Cobblemon's PC sort modes: only what this mod calls (five modes, POKEDEX_NUMBER named).
package com.cobblemon.mod.common.api.pokemon

enum class PokemonSortMode {
    NAME,
    POKEDEX_NUMBER,
    TYPE,
    LEVEL,
    GENDER
}
