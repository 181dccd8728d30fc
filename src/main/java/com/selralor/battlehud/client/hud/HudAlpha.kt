package com.selralor.battlehud.client.hud

import com.selralor.battlehud.client.config.BattleHudClientConfigs

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Alpha helpers for Battle HUD chrome, scaled by the `hudOpacity` setting.
 */
@Environment(EnvType.CLIENT)
object HudAlpha {

    /** Raw user setting, clamped 0..1. */
    fun config(): Float = BattleHudClientConfigs.cfg.hudOpacity.coerceIn(0f, 1f)

    /** Generic alpha for HUD chrome (cards, headers, EXP bar fills, backdrop). */
    fun hud(): Float =
        (config() * BattleOpacityHelper.current() * BattleHudFade.factor()).coerceIn(0f, 1f)

    /** Opacity setting times the HUD fade factor, clamped 0..1. Unlike [hud]
     *  it leaves out [BattleOpacityHelper]. */
    @JvmStatic
    fun cobblemonScale(): Float =
        (config() * BattleHudFade.factor()).coerceIn(0f, 1f)
}
