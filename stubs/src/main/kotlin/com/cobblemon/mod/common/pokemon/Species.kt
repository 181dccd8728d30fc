// Stand-in for a Cobblemon species: only what this mod reads.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.PotentialAbility
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_2561
import net.minecraft.class_2960

class Species(
    /** Display-style name, e.g. "Pikachu". */
    val name: String,
    val primaryType: ElementalType,
    val secondaryType: ElementalType? = null,
    val baseStats: Map<Stat, Int> = emptyMap(),
    val abilities: List<PotentialAbility> = emptyList(),
    val evYield: Map<Stat, Int> = emptyMap(),
    val eggGroups: Set<EggGroup> = emptySet(),
    val catchRate: Int = 45,
    val labels: Set<String> = emptySet(),
    baseScale: Float = 1f,
    shoulderMountable: Boolean = false,
) {
    /** "cobblemon:<name in lower case, letters and digits only>". */
    val resourceIdentifier: class_2960 =
        class_2960.method_60655("cobblemon", name.lowercase().filter { it.isLetterOrDigit() })

    /**
     * In this stub this is plain literal text of the name, while Cobblemon gives translatable text
     * keyed by the species identifier.
     */
    val translatedName: class_2561 get() = class_2561.method_43470(name)

    val standardForm: FormData =
        FormData("Normal", primaryType, secondaryType, baseStats, abilities, emptyList(), baseScale, shoulderMountable)

    /** Other forms, each chosen by its aspects. */
    val forms: MutableList<FormData> = mutableListOf()

    /** The first form whose aspects are all present, else the standard form. */
    fun getForm(aspects: Set<String>): FormData =
        forms.firstOrNull { it.aspects.isNotEmpty() && aspects.containsAll(it.aspects) } ?: standardForm
}
