package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.api.types.tera.elemental.ElementalTypeTeraType
import com.cobblemon.mod.common.client.gui.TypeIcon
import com.cobblemon.mod.common.client.gui.summary.Summary
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import java.lang.reflect.Field
import kotlin.jvm.JvmStatic
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Draws the Tera Type pill and the tier icon over the Cobblemon [Summary] screen.
 * Tera Type: "Tera" + type icon, or "Tera" + type name for non-elemental types.
 */
@Environment(EnvType.CLIENT)
object SummaryTeraOverlay {
    private val PORTRAIT_BG_TEX: class_2960 = class_2960.method_60655(
        "cobblemon",
        "textures/gui/summary/portrait_background.png",
    )

    @JvmStatic
    fun render(screen: class_437, context: class_332) {
        if (screen !is Summary) return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val theme = BattleHudClientConfigs.theme()
        // The selected Pokémon comes from a private field via reflection. Any failure, or a value
        // that isn't a Pokemon, ends rendering with nothing drawn.
        val pokemon = runCatching { selectedPokemonField?.get(screen) as? Pokemon }.getOrNull() ?: return

        // This centres the 331×161 summary layout on screen. For example, a screen width of 427
        // gives screenX = (427 - 331) / 2 = 48.
        val screenX = (screen.field_22789 - BASE_WIDTH) / 2
        val screenY = (screen.field_22790 - BASE_HEIGHT) / 2

        // Tier icon, over the portrait.
        drawTierOverlay(context, pokemon, screenX, screenY)

        drawTeraPill(context, tr, theme, pokemon, screenX, screenY)
    }

    /**
     * Astral/radiant tier icon on the portrait. Drawn only when the Pokémon has the
     * matching aspect, over a dark backing cut from the portrait texture.
     */
    private fun drawTierOverlay(context: class_332, pokemon: Pokemon, screenX: Int, screenY: Int) {
        val aspects = runCatching { pokemon.aspects }.getOrNull() ?: return
        val tierTex = TierIcons.textureFor(aspects) ?: return
        val iconX = screenX + 62
        val iconY = screenY + 33
        // Raise z so the icon lies over the summary background.
        val ms = context.method_51448()
        // The pushed matrix is popped in finally, so the z lift never leaks into later drawing,
        // even if a draw throws.
        ms.method_22903()
        ms.method_46416(0f, 0f, 60f)
        try {
            context.method_51422(1f, 1f, 1f, 1f)
            // Dark backing: a piece of Cobblemon's portrait texture.
            context.method_25290(
                PORTRAIT_BG_TEX,
                iconX, iconY,
                56f, 1f, 8, 8, 66, 66,
            )
            // The icon is drawn after the backdrop so it lands on top. The whole 8×8 texture is
            // drawn at 8×8, unscaled.
            context.method_25293(
                tierTex,
                iconX, iconY, 8, 8,
                0f, 0f, 8, 8, 8, 8,
            )
        } finally {
            ms.method_22909()
        }
    }

    private fun drawTeraPill(
        context: class_332,
        tr: class_327,
        theme: BattleHudTheme,
        pokemon: Pokemon,
        screenX: Int,
        screenY: Int,
    ) {
        val teraType = runCatching { pokemon.teraType }.getOrNull() ?: return

        val eleType = (teraType as? ElementalTypeTeraType)?.type
        // Alpha is forced to opaque over the low 24 bits of hue. For example, hue 0x3F48CC becomes
        // 0xFF3F48CC.
        val color = if (eleType != null) (0xFF000000.toInt() or (eleType.hue and 0xFFFFFF))
            else theme.accent

        val label = "Tera"
        val labelW = tr.method_1727(label)
        val iconOnScreenSize = 18
        val gap = 3
        val contentW = when {
            eleType != null -> labelW + gap + iconOnScreenSize
            else -> labelW + gap + tr.method_1727(teraType.name)
        }
        val pillPadX = 4
        val pillW = contentW + pillPadX * 2
        // Icon pills are 20px tall, leaving one pixel above and below the 18px icon. Text-only
        // pills are 11px tall.
        val pillH = if (eleType != null) iconOnScreenSize + 2 else 11
        
        val pillX = screenX + 39 - pillW / 2
        val pillY = screenY + 141

        // The whole pill is drawn with a raised z, over the summary background.
        val ms = context.method_51448()
        ms.method_22903()
        ms.method_46416(0f, 0f, 60f)
        try {
            // This centres 8px glyphs vertically: a 20px pill gives pillY + 6, and an 11px pill
            // gives pillY + 1.
            val textY = pillY + (pillH - GLYPH) / 2
            // The Tera label has a shadow. The type icon is drawn through Cobblemon's TypeIcon.
            context.method_51433(tr, label, pillX + pillPadX + 1, textY, color, true)
            if (eleType != null) {
                val iconX = pillX + pillPadX + labelW + gap
                val iconY = pillY + 1
                TypeIcon(iconX, iconY, eleType, null)
                    .render(context)
            } else {
                context.method_51433(tr, teraType.name, pillX + pillPadX + labelW + gap, textY, color, true)
            }
        } finally {
            ms.method_22909()
        }
    }

    /**
     * The field is looked up only once. It stays null if the field is absent, and then render
     * never draws anything.
     */
    private val selectedPokemonField: Field? by lazy {
        runCatching {
            Summary::class.java.getDeclaredField("selectedPokemon").apply { isAccessible = true }
        }.getOrNull()
    }

    private const val BASE_WIDTH = 331
    private const val BASE_HEIGHT = 161

    private val GLYPH = 8
}
