/*
 * Holds layout sizes, texture identifiers and tera-type names for gimmick badges on battle tiles,
 * plus a helper that paints one badge. The public render entry point draws nothing, and the
 * per-tile routine returns at once while BADGES_ENABLED is false. The badge helper draws its frame
 * first, then pushes the matrix stack, raises depth and tints before drawing the icon.
 */
package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * Mega / Dynamax / Terastal icons for the per-Pokémon battle tiles.
 *
 * Currently disabled: [render] and [drawForTile] paint nothing.
 */
@Environment(EnvType.CLIENT)
object GimmickIconRenderer {

    private const val VERTICAL_INSET = 10

    private const val VERTICAL_SPACING = 40
    private const val COMPACT_VERTICAL_SPACING = 30

    private const val TILE_WIDTH = 140
    private const val COMPACT_TILE_WIDTH = 128
    private const val TILE_HEIGHT = 40
    private const val COMPACT_TILE_HEIGHT = 28
    /**
     * The 13×13 frame drawn at x-1, y-1 assumes this 11 px size, leaving a 1 px border on each
     * side.
     */
    private const val ICON_SIZE = 11

    /** Gimmick icons are disabled; nothing is drawn. */
    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
    }

    private fun drawForTile(
        context: class_332,
        active: ActiveClientBattlePokemon,
        tileX: Int, tileY: Int, tileW: Int, tileH: Int,
        theme: BattleHudTheme, alpha: Float,
        leftSide: Boolean,
    ) {
        // Badges are switched off via [BADGES_ENABLED].
        if (!BADGES_ENABLED) return
    }

    private fun drawIconWithFrame(
        context: class_332,
        texId: class_2960,
        x: Int, y: Int, srcSize: Int,
        theme: BattleHudTheme, alpha: Float,
    ) {
        // 13×13 bevelled frame behind the 11×11 icon.
        BattleHudDraw.beveledGradient(
            context, x - 1, y - 1, 13, 13,
            BattleHudDraw.withAlpha(theme.headerTop, alpha * 0.9f),
            BattleHudDraw.withAlpha(theme.headerBottom, alpha * 0.75f),
        )
        // The pop sits in the finally block, so the depth shift is undone even if the texture draw
        // throws.
        val ms = context.method_51448()
        ms.method_22903()
        // Shifts the icon 25 units along z from the depth the frame was drawn at.
        ms.method_46416(0f, 0f, 25f)
        try {
            // Alpha is clamped for the tint, so for example 1.2 tints at 1.
            context.method_51422(1f, 1f, 1f, alpha.coerceIn(0f, 1f))
            // Scales the whole srcSize square texture from UV 0,0 into the icon square, so a 64 px
            // source is drawn at 11 px.
            context.method_25293(texId, x, y, ICON_SIZE, ICON_SIZE, 0f, 0f, srcSize, srcSize, srcSize, srcSize)
            // Resets the tint to opaque white so that later draws on this context are not faded.
            context.method_51422(1f, 1f, 1f, 1f)
        } finally {
            ms.method_22909()
        }
    }

    // ---- Asset identifiers ----------------------------------------------

    private val MEGA_TEX: class_2960 = class_2960.method_60655(
        "eclipse_battle_hud", "textures/gui/gimmick/mega_ring.png"
    )
    private val DYNAMAX_TEX: class_2960 = class_2960.method_60655(
        "eclipse_battle_hud", "textures/gui/gimmick/dynamax_band.png"
    )

    /**
     * The eighteen type names plus stellar.
     */
    private val TERA_TYPES = setOf(
        "bug", "dark", "dragon", "electric", "fairy", "fighting", "fire", "flying",
        "ghost", "grass", "ground", "ice", "normal", "poison", "psychic", "rock",
        "steel", "water", "stellar"
    )

    /** Toggle for the gimmick badge strip; off. */
    private const val BADGES_ENABLED = false
}
