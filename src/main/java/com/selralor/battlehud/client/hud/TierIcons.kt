package com.selralor.battlehud.client.hud

import kotlin.jvm.JvmStatic
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

/**
 * Астральный / радиантный ярус — по аспектам покемона: какие аспекты считаются ярусом
 * и какой PNG из resources им соответствует.
 *  - `astral` → [astral_icon.png], иначе `radiant` → [radiant_icon.png]; астральный проверяется первым.
 */
@Environment(EnvType.CLIENT)
object TierIcons {
    /**
     * Aspects must match these strings exactly. An empty collection yields null.
     */
    const val ASTRAL_ASPECT = "astral"
    const val RADIANT_ASPECT = "radiant"

    private val ASTRAL_TEX: class_2960 = class_2960.method_60655("eclipse_battle_hud", "textures/gui/astral_icon.png")
    private val RADIANT_TEX: class_2960 = class_2960.method_60655("eclipse_battle_hud", "textures/gui/radiant_icon.png")

    /** Текстура значка яруса по набору аспектов, либо null, если ярус не задан. */
    @JvmStatic
    fun textureFor(aspects: Collection<String>): class_2960? = when {
        // Astral is checked first, so a Pokémon with both aspects shows the astral icon.
        aspects.contains(ASTRAL_ASPECT) -> ASTRAL_TEX
        aspects.contains(RADIANT_ASPECT) -> RADIANT_TEX
        else -> null
    }
}
