/*
 * Builds and posts a chat alert for a Pokemon entity that matched an alert filter. sendChat gets
 * the client player and hands the message from build to it, or sends nothing when that player is
 * null. build chains sibling parts under an empty root: a warning sign that runs a mute command,
 * then the filter name, species, form, rarity tag, scale, and coordinates. When enabled, the
 * coordinates also carry a waypoint command, whose colour index comes from nearestFormatting
 * matching the filter colour.
 */
package com.selralor.core.client.chisel.alert

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selralor.core.client.chisel.ChiselColors
import com.selralor.core.client.chisel.PokemonChecks
import com.selralor.core.client.chisel.colored
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583
import net.minecraft.class_310
import java.util.Locale

@Environment(EnvType.CLIENT)
object AlertMessages {

    fun sendChat(entity: PokemonEntity, filter: AlertFilter, cfg: AlertsConfig) {
        val player  = class_310.method_1551().field_1724 ?: return
        val message = build(entity, filter, cfg)
        player.method_7353(message, false)
    }

    private fun build(
        entity: PokemonEntity,
        filter: AlertFilter,
        cfg: AlertsConfig,
    ): class_2561 {
        val pokemon = entity.pokemon

        val mute = class_2561.method_43470("⚠ ").method_27694 { style: class_2583 ->
            style.method_36139(ChiselColors.PINK)
                .method_10958(class_2558(class_2558.class_2559.field_11750, "/pokemontools alert mute ${entity.method_5667()}"))
                .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Click to mute this Pokemon")))
        }

        // The parts are siblings under an empty root, so only the warning sign carries the mute
        // click and hover.
        val message = class_2561.method_43473().method_10852(mute)
        message.method_10852(colored(filter.name, filter.color))
        message.method_10852(colored(" • ", ChiselColors.DARK_GRAY))
        message.method_10852(pokemon.species.translatedName.method_27661().method_27694 { style: class_2583 -> style.method_36139(ChiselColors.WHITE) })

        // The form name is appended as a hyphenated suffix only for non-standard forms.
        if (pokemon.form != pokemon.species.standardForm) {
            message.method_10852(colored("-${pokemon.form.name}", ChiselColors.WHITE))
        }

        when {
            // The when stops at the first true branch, so astral wins over radiant and radiant
            // over shiny. For example, an astral shiny shows only " ★ Astral".
            PokemonChecks.isAstral(pokemon)  || entity.aspects.contains("astral")  -> message.method_10852(colored(" ★ Astral",  ChiselColors.ASTRAL))
            PokemonChecks.isRadiant(pokemon) || entity.aspects.contains("radiant") -> message.method_10852(colored(" ★ Radiant", ChiselColors.RADIANT))
            pokemon.shiny -> message.method_10852(colored(" ★", ChiselColors.GOLD))
        }

        // This is an exact float comparison, so any scale other than 1.0 is shown. A scale of
        // 1.234 prints as " (1.23)", and Locale.ROOT keeps the decimal separator a dot.
        if (pokemon.scaleModifier != 1.0f) {
            val s = String.format(Locale.ROOT, "%.2f", pokemon.scaleModifier)
            message.method_10852(colored(" ($s)", ChiselColors.TEAL))
        }

        message.method_10852(colored(" spawned nearby!", ChiselColors.WHITE))

        // Coordinates — clickable for Xaero's waypoint
        val pos = entity.method_24515()
        val coordsPart = colored(" (${pos.method_10263()}, ${pos.method_10264()}, ${pos.method_10260()})", ChiselColors.AQUA)

        // Both the config switch and the loaded minimap mod are required; otherwise the
        // coordinates stay plain, non-clickable text.
        if (cfg.xaeroWaypointLinks && FabricLoader.getInstance().isModLoaded("xaerominimap")) {
            val colorIndex = nearestFormatting(filter.color).method_536()
            // The waypoint command separates its fields with colons, so colons in the dimension id
            // become "$" (a:b turns into a$b).
            val dimString = entity.method_37908().method_27983().method_29177().toString().replace(":", "$")
            // Colons are stripped from the species name for the same field-separator reason.
            val safeName = pokemon.species.name.replace(":", "")
            val cmd = "/xaero_waypoint_add:$safeName:!:${pos.method_10263()}:${pos.method_10264()}:${pos.method_10260()}:$colorIndex:false:0:Internal-dim%$dimString-waypoints"
            coordsPart.method_27694 { style ->
                style.method_10958(class_2558(class_2558.class_2559.field_11750, cmd))
                    .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Click to add a waypoint")))
            }
        }

        message.method_10852(coordsPart)
        return message
    }

    /**
     * Only entries passing method_543 with a non-null method_532 colour are candidates, ranked by
     * squared RGB distance. For example, 0xFF0000 against 0xFF5555 gives 0 + 85² + 85² = 14450.
     * field_1068 is the fallback when there are no candidates.
     */
    fun nearestFormatting(rgb: Int): class_124 =
        class_124.entries
            .filter { it.method_543() && it.method_532() != null }
            .minByOrNull { fmt ->
                val c = fmt.method_532()!!
                val dr = channel(c, 16) - channel(rgb, 16)
                val dg = channel(c,  8) - channel(rgb,  8)
                val db = channel(c,  0) - channel(rgb,  0)
                dr * dr + dg * dg + db * db
            } ?: class_124.field_1068

    /**
     * Shifts 16, 8 and 0 give red, green and blue, so 0x12AB34 with shift 8 yields 0xAB.
     */
    private fun channel(c: Int, shift: Int) = (c shr shift) and 0xFF
}
