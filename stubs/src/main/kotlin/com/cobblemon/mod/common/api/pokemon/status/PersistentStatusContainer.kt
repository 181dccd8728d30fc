// Stand-in for the status a Cobblemon Pokémon carries: only what this mod reads.
package com.cobblemon.mod.common.api.pokemon.status

class PersistentStatusContainer(val status: PersistentStatus)
