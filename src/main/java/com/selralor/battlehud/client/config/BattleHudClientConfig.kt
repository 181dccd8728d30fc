package com.selralor.battlehud.client.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Per-feature toggles for the battle HUD. Every overlay module can be turned on/off without a code change.
 * Plain data holder; every property has a default.
 */
@Environment(EnvType.CLIENT)
data class BattleHudClientConfig(
    val enabled: Boolean = true,
    // ── Battle-info panel ──
    val fieldStrip: Boolean = true,
    val typeIcons: Boolean = true,
    val weaknessStrip: Boolean = true,
    val statStages: Boolean = true,
    val volatiles: Boolean = true,
    val revealedPanel: Boolean = true,
    // ── In-battle intel ──
    val moveTooltips: Boolean = true,
    val damageEstimate: Boolean = true,
    val speedCompare: Boolean = true,
    val weaknessTooltip: Boolean = true,
    // ── Popup & damage-tracking overlays ──
    val abilityPopups: Boolean = true,
    val floatingDamage: Boolean = true,
    val damageTracker: Boolean = true,
    // ── Party rosters & battle info window ──
    val partyRosters: Boolean = true,
    val battleInfoWindow: Boolean = true,
    val battleWindowThemeTint: Boolean = true,
    val battleChrome: Boolean = true,
    // Placement of the two team rosters.
    val rosterOwnX: Int = -1, val rosterOwnY: Int = -1,
    val rosterFoeX: Int = -1, val rosterFoeY: Int = -1,
    // ── Conditions ──
    val tileBorder: Boolean = false,
    val gimmickIcons: Boolean = true,
    // ── Combat log ──
    val battleLog: Boolean = true,
    val pokemonCount: Boolean = true,
    val instantEscape: Boolean = true,
    val raidLogOwnActionsOnly: Boolean = true,
    val raidHideAllyDetails: Boolean = true,
    // ── Appearance ──
    // Opacity for the HUD overlays.
    val hudOpacity: Float = 1.0f,
    val fadeHudWhileMoving: Boolean = true,
    // ── Theme & layout ──
    val theme: String = "blue",   // theme preset name
    val logX: Int = -1, val logY: Int = -1, val logW: Int = 240, val logH: Int = 120,
)
