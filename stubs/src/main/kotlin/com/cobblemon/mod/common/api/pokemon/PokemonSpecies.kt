// Stand-in for Cobblemon's species registry: only what this mod calls, plus `register` for the host and tests.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    private val byId = LinkedHashMap<String, Species>()

    val species: Collection<Species> get() = byId.values.toList()

    fun getByIdentifier(identifier: class_2960): Species? = byId[identifier.toString()]

    fun getByName(name: String): Species? = byId["cobblemon:${name.lowercase()}"]

    fun register(species: Species): Species {
        byId[species.resourceIdentifier.toString()] = species
        return species
    }
}
