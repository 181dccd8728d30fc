/*
 * Assembles the tooltip lines shown for a Pokémon in the PC view. build always starts with the
 * detailed name, then either stops with a hint or walks the LINES table in order. Each Line pairs
 * a label with a config toggle and a formatter, and only enabled lines whose formatter returns a
 * non-null value are added.
 */
package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import com.selralor.core.client.chisel.ChiselColors
import com.selralor.core.client.chisel.colored
import com.selralor.core.client.chisel.labelled
import com.selralor.core.client.chisel.PokemonChecks
import com.selralor.core.client.chisel.PokemonFormats
import com.selralor.core.client.chisel.config.ChiselConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437

/** Builds the rich tooltip shown for a Pokémon slot in the PC GUI. */
@Environment(EnvType.CLIENT)
object PcTooltip {
    fun build(pokemon: Pokemon, cfg: ChiselConfig): List<class_2561> {
        val out = mutableListOf<class_2561>()
        out += PokemonFormats.detailedName(pokemon)
        // When the config sets this flag and class_437.method_25442() returns false, the result is
        // just the name plus a hint, and no formatter runs.
        if (cfg.pcTooltipRequireShift && !class_437.method_25442()) {
            out += colored("Hold Shift for details", ChiselColors.DARK_GRAY)
            return out
        }
        LINES.forEach { line ->
            if (line.enabled(cfg)) {
                // runCatching turns a formatter exception into null, so one failing field drops
                // only its own line.
                runCatching { line.value(pokemon) }.getOrNull()?.let { out += labelled(line.label, it) }
            }
        }
        return out
    }

    /**
     * A null from value means this Pokémon has nothing to show for the label.
     */
    private class Line(val label: String, val enabled: (ChiselConfig) -> Boolean, val value: (Pokemon) -> class_2561?)

    /**
     * List order is display order.
     */
    private val LINES = listOf(
        Line("IVs", { it.tooltipIvs }, PokemonFormats::ivs),
        Line("EVs", { it.tooltipEvs }, PokemonFormats::evs),
        Line("Nature", { it.tooltipNature }, PokemonFormats::nature),
        Line("Ability", { it.tooltipAbility }, PokemonFormats::ability),
        Line("Held Item", { it.tooltipHeldItem }, PokemonFormats::heldItem),
        Line("OT", { it.tooltipOriginalTrainer }) {
            // No stored trainer name gives null, which omits the OT line.
            it.originalTrainerName?.let { name -> colored(name, ChiselColors.WHITE) }
        },
        Line("Form", { it.tooltipForm }) { p -> if (PokemonFormats.isDefaultForm(p)) null else PokemonFormats.form(p) },
        Line("Friendship", { it.tooltipFriendship }, PokemonFormats::friendship),
        Line("Marks", { it.tooltipMarks }) { p -> if (PokemonChecks.isMarked(p)) PokemonFormats.marks(p) else null },
        Line("Ride Styles", { it.tooltipRideStyles }) { p -> if (PokemonChecks.isRideable(p)) PokemonFormats.rideStyles(p) else null },
    )
}
