package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import com.selralor.battlehud.client.hud.TierIcons
import com.selralor.core.client.chisel.PokemonChecks
import com.selralor.core.client.chisel.config.ChiselConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * Badges at this anchor, placed by how many are active rather than in fixed columns.
 *
 * Each drawn badge takes the next position: columns of [ROWS] badges from
 * top to bottom, and the next column sits [COLUMN_SPACING] px to the right.
 */
@Environment(EnvType.CLIENT)
object PcSlotIcons {

    /**
     * SIZE is also the row step, so a full column is ROWS × SIZE = 15 px tall.
     */
    private const val SIZE = 5
    private const val ROWS = 3
    private const val COLUMN_SPACING = 18
    private const val START_X = 1
    private const val START_Y = 6

    private class Badge(
        val enabled: (ChiselConfig) -> Boolean,
        val texture: (Pokemon) -> class_2960?,
        val texSize: Int,
    )

    /**
     * Cobblemon's shiny star, used when TierIcons has no texture
     * for the Pokémon's aspects.
     */
    private val SHINY_STAR =
        class_2960.method_60655("cobblemon", "textures/gui/summary/icon_shiny.png")

    /**
     * List order is position order, so the shiny badge, when shown, always takes the top-left
     * spot.
     */
    private val BADGES = listOf(
        Badge({ it.iconShinyTier }, { p -> TierIcons.textureFor(p.aspects) ?: if (p.shiny) SHINY_STAR else null }, 16),
        simple({ it.iconHiddenAbility }, "hidden_ability", PokemonChecks::hasHiddenAbility),
        simple({ it.iconHighIvs }, "ivs", PokemonChecks::hasHighIvs),
        simple({ it.iconExtremeSize }, "size", PokemonChecks::isExtremeSize),
        simple({ it.iconMarked }, "mark", PokemonChecks::isMarked),
        simple({ it.iconRideable }, "rideable", PokemonChecks::isRideable),
        simple({ it.iconShoulderable }, "shoulderable", PokemonChecks::isShoulderable),
    )

    /** Badge that shows `textures/gui/pc/icon/icon_<name>.png` (9 px) when [test] passes. */
    private fun simple(
        enabled: (ChiselConfig) -> Boolean,
        name: String,
        test: (Pokemon) -> Boolean,
    ): Badge {
        val tex = class_2960.method_60655("eclipse_core_client", "textures/gui/pc/icon/icon_$name.png")
        return Badge(enabled, { p -> if (test(p)) tex else null }, 9)
    }

    fun render(context: class_332, cfg: ChiselConfig, slot: PcSlots.VisibleSlot) {
        var count = 0
        for (badge in BADGES) {
            if (!badge.enabled(cfg)) continue
            // A lookup that throws counts as no badge, so one failing check skips its badge
            // without stopping the others or using a position.
            val tex = runCatching { badge.texture(slot.pokemon) }.getOrNull() ?: continue
            // Each shown badge takes the next position and hidden or absent ones take none.
            // Example: count 4 gives column 4/3 = 1 and row 4%3 = 1, so x = slot.x + 1 + 18 and y
            // = slot.y + 6 + 5.
            val x = slot.x + START_X + (count / ROWS) * COLUMN_SPACING
            val y = slot.y + START_Y + (count % ROWS) * SIZE
            // The whole texSize×texSize texture (16 for the shiny badge, 9 for the others) is
            // scaled down into a SIZE×SIZE square.
            context.method_25293(
                tex, x, y, SIZE, SIZE, 0f, 0f,
                badge.texSize, badge.texSize, badge.texSize, badge.texSize,
            )
            count++
        }
    }
}
