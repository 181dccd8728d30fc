// Stand-in for a Pokémon as Cobblemon's client-side battle shows it: only what this mod calls.
package com.cobblemon.mod.common.client.battle

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.status.PersistentStatus
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2561
import net.minecraft.class_2960
import java.util.UUID

class ClientBattlePokemon(
    val uuid: UUID,
    val displayName: class_2561,
    val properties: PokemonProperties,
    val aspects: Set<String>,
    /** Current HP: a flat number when [isHpFlat], otherwise a fraction 0..1. */
    var hpValue: Float,
    val maxHp: Float,
    val isHpFlat: Boolean,
    var status: PersistentStatus?,
    val statChanges: MutableMap<Stat, Int>,
) {
    lateinit var actor: ClientBattleActor

    /** The species named by [properties] ("cobblemon:pikachu" or "pikachu"); throws when it is not registered. */
    val species: Species
        get() {
            val id = properties.species ?: error("no species")
            val found = if (':' in id) class_2960.method_12829(id)?.let { PokemonSpecies.getByIdentifier(it) } else PokemonSpecies.getByName(id)
            return found ?: error("unknown species $id")
        }

    val level: Int get() = properties.level ?: 1

    val gender: Gender get() = properties.gender ?: Gender.GENDERLESS

    /** Pose/animation state for the portrait; carries the shown aspects. */
    val state: FloatingState = FloatingState().also { it.currentAspects = aspects }
}
