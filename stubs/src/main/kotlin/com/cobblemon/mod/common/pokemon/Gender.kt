// Stand-in for Cobblemon's Pokémon genders: only what this mod calls.
package com.cobblemon.mod.common.pokemon

enum class Gender {
    MALE,
    FEMALE,
    GENDERLESS
}
