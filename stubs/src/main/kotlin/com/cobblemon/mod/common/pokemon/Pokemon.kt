// Stand-in for a Cobblemon Pokémon: only what this mod reads.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.mark.Mark
import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.pokemon.status.PersistentStatusContainer
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.pokemon.stat.CobblemonStatProvider
import net.minecraft.class_1799
import java.util.UUID

/**
 * Current health is a plain field set once from maxHealth when the Pokémon is built, so later
 * changes to level, form or stats leave it as it was, and nothing here clamps it, unlike
 * Cobblemon, which keeps it between 0 and maxHealth.
 */
class Pokemon(
    var species: Species,
    var level: Int = 1,
    var uuid: UUID = UUID.randomUUID(),
) {
    var form: FormData = species.standardForm
    var gender: Gender = Gender.GENDERLESS
    var shiny: Boolean = false
    var aspects: Set<String> = emptySet()
    var scaleModifier: Float = 1f
    val ivs: IVs = IVs()
    val evs: EVs = EVs()
    var nature: Nature = Nature("hardy")
    var mintedNature: Nature? = null
    val effectiveNature: Nature get() = mintedNature ?: nature
    var ability: Ability = Ability(form.abilities.firstOrNull()?.template ?: AbilityTemplate("none"))
    var heldItemStack: class_1799 = class_1799.field_8037
    var friendship: Int = 0
    var riding: RidingProperties = RidingProperties()
    val marks: MutableList<Mark> = mutableListOf()
    var originalTrainerName: String? = null
    var teraType: TeraType = ElementalTypeTeraType(form.primaryType)
    val moveSet: MoveSet = MoveSet()
    var status: PersistentStatusContainer? = null

    val types: Iterable<ElementalType> get() = listOfNotNull(form.primaryType, form.secondaryType)

    fun heldItem(): class_1799 = heldItemStack

    val maxHealth: Int get() = CobblemonStatProvider.getStatForPokemon(this, Stats.HP)

    /**
     * Being set only at construction, this value is not checked against maxHealth again when the
     * Pokémon changes later.
     */
    var currentHealth: Int = maxHealth
}
