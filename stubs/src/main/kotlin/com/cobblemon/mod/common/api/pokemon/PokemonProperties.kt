// Stand-in for Cobblemon's Pokémon properties (what a battle packet says of a Pokémon): only what this mod passes on.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Gender

class PokemonProperties(
    var species: String? = null,
    var level: Int? = null,
    var gender: Gender? = null,
)
