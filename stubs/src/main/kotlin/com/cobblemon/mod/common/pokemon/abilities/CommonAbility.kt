// Stand-in for Cobblemon's ordinary ability slot of a species or form: only what this mod reads.
package com.cobblemon.mod.common.pokemon.abilities

import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.abilities.PotentialAbility

class CommonAbility(override val template: AbilityTemplate) : PotentialAbility
