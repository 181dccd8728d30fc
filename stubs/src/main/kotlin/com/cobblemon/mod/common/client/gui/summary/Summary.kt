// Stand-in for Cobblemon's Pokémon summary screen: only what this mod reads (by reflection).
package com.cobblemon.mod.common.client.gui.summary

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_437

/**
 * Draws nothing and builds no widgets, unlike Cobblemon's summary screen.
 */
class Summary(private var selectedPokemon: Pokemon) : class_437(class_2561.method_43471("cobblemon.ui.summary.title"))
