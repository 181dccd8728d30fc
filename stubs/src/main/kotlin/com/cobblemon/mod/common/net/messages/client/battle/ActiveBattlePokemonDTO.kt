// Stand-in for how Cobblemon's battle packets describe a Pokémon on the field: only what this mod reads.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.status.PersistentStatus
import net.minecraft.class_2561
import java.util.UUID

class ActiveBattlePokemonDTO(
    val uuid: UUID,
    val displayName: class_2561,
    val properties: PokemonProperties,
    val aspects: Set<String>,
    val hpValue: Float,
    val maxHp: Float,
    val status: PersistentStatus? = null,
    val statChanges: MutableMap<Stat, Int> = mutableMapOf(),
)
