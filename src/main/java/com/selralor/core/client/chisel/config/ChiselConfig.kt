package com.selralor.core.client.chisel.config

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * All toggleable feature configuration for Chisel.
 */
@Environment(EnvType.CLIENT)
data class ChiselConfig(

    // ─────────────────────────── thresholds ───────────────────────────

    /** Scale values at or below this are "Extreme Small" ranked marks. */
    val extremeSmallScale: Float  = 0.3f,

    /** Scale values at or above this are "Extreme Large" ranked marks. */
    val extremeLargeScale: Float  = 1.7f,

    /** Number of IVs that counts as "high IVs". */
    val highIvCount: Int = 5,

    // ─────────────────────────── PC tooltips ───────────────────────────

    /** Master switch for the advanced PC hover tooltips. */
    val pcTooltips: Boolean = true,

    /** Require Shift held to show PC tooltips (off = always shown on hover). */
    val pcTooltipRequireShift: Boolean = false,

    // Granular sections within the tooltip

    val tooltipIvs: Boolean = true,
    val tooltipEvs: Boolean = true,
    val tooltipNature: Boolean = true,
    val tooltipAbility: Boolean = true,
    val tooltipHeldItem: Boolean = true,
    val tooltipOriginalTrainer: Boolean = true,
    val tooltipForm: Boolean = true,
    val tooltipFriendship: Boolean = true,
    val tooltipMarks: Boolean = true,
    val tooltipRideStyles: Boolean = false,

    // ─────────────────────────── PC icons ───────────────────────────

    /** Master switch for small PC icons drawn on slot corners. */
    val pcIcons: Boolean = true,

    // Granular icon toggles

    val iconShinyTier: Boolean = true,
    /** Icon for Pokémon with a Hidden Ability. */
    val iconHiddenAbility: Boolean = true,
    val iconHighIvs: Boolean = true,
    val iconExtremeSize: Boolean = true,
    val iconMarked: Boolean = true,
    val iconRideable: Boolean = false,
    val iconShoulderable: Boolean = false,

    // ─────────────────────────── PC features ───────────────────────────

    /** Enable bookmarking of PC slots. */
    val pcBookmarks: Boolean = true,

    /** Enable quick-sorting of the current box. */
    val quickSort: Boolean = false,

    /** Active quick-sort mode, stored by name. */
    val quickSortMode: String = "POKEDEX_NUMBER",

    /** Key name of the quick-sort hotkey. */
    val quickSortKey: String = "key.mouse.middle",

    /** Show the extra sort buttons. */
    val extraSortButtons: Boolean = true,

    // ─────────────────────────── Wallpapers ───────────────────────────

    /**
     * When true (default): a chosen wallpaper is applied to all slots at once.
     *
     * When false: the wallpaper is applied to a single slot only.
     */
    val wallpaperApplyAll: Boolean = true,

    /**
     * When true (default): the Chisel wallpaper picker uses its own custom wallpaper folder.
     */
    val customWallpaperFolder: Boolean = true,
)
