/*
 * Holds one HUD color scheme: a lookup id, a display name and eleven packed color ints.
 * BattleHudThemes builds the instances and BattleInfoSkin reads the id.
 */
package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class BattleHudTheme(
    val id: String,
    val displayName: String,
    val accent: Int,
    val panelTop: Int,
    val panelMid: Int,
    val panelBottom: Int,
    val headerTop: Int,
    val headerBottom: Int,
    val border: Int,
    val borderHighlight: Int,
    val text: Int,
    val textShadow: Int,
    val dim: Int
)
