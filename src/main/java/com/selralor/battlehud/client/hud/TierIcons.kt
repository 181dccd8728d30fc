package com.selralor.battlehud.client.hud

import kotlin.jvm.JvmStatic
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960

/**
 * Astral / radiant tier from the Pokémon's aspects: which aspects count as a tier
 * and which PNG from the resources belongs to each.
 *  - `astral` → [astral_icon.png], otherwise `radiant` → [radiant_icon.png]; astral is checked first.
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

    /** The tier icon texture for a set of aspects, or null when no tier is set. */
    @JvmStatic
    fun textureFor(aspects: Collection<String>): class_2960? = when {
        // Astral is checked first, so a Pokémon with both aspects shows the astral icon.
        aspects.contains(ASTRAL_ASPECT) -> ASTRAL_TEX
        aspects.contains(RADIANT_ASPECT) -> RADIANT_TEX
        else -> null
    }
}
