// Stand-in for Cobblemon's Pokédex progress kinds (a parameter type of a mixin target): only that it exists.
package com.cobblemon.mod.common.api.pokedex

enum class PokedexEntryProgress {
    NONE,
    ENCOUNTERED,
    CAUGHT
}
