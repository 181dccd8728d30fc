// Stand-in for Cobblemon's Pokémon entity: only what this mod calls.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_2940
import java.util.UUID

open class PokemonEntity(var pokemon: Pokemon) : class_1309() {
    /** Aspects the entity shows (they may differ from the Pokémon's own). */
    var aspects: Set<String> = pokemon.aspects

    var isBattling: Boolean = false

    /** Owner of a tamed Pokémon (the game's tameable-entity owner getter); null when wild. */
    var standinOwner: UUID? = null

    fun method_6139(): UUID? = standinOwner

    /** Whether the entity's AI is switched off (the game's mob getter). */
    var standinAiDisabled: Boolean = false

    fun method_5987(): Boolean = standinAiDisabled

    /** Level shown on the name label. */
    fun labelLevel(): Int = pokemon.level

    companion object {
        /**
         * Made with fixed ids rather than registered through the game's data tracker, as
         * Cobblemon's are.
         */
        @JvmField
        val IS_ALPHA: class_2940<Boolean> = class_2940(100)

        @JvmField
        val UNBATTLEABLE: class_2940<Boolean> = class_2940(101)
    }
}
