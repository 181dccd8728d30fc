// Stand-in for Cobblemon's in-battle HUD overlay: the methods this mod's mixins hook; a stock tile is a plain box.
package com.cobblemon.mod.common.client.gui.battle

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import net.minecraft.class_332

class BattleOverlay {
    /** How far the overlay has faded in, 0..1. */
    var opacity = 1.0

    fun getOpacityRatio(): Double = opacity

    /** Draws one active Pokémon's stock tile: a plain 131 x 40 box on its side of the screen. */
    fun drawTile(
        context: class_332, tickDelta: Float, active: ActiveClientBattlePokemon, left: Boolean, rank: Int,
        dexState: PokedexEntryProgress, hasCommand: Boolean, isHovered: Boolean, isCompact: Boolean,
    ) {
        val alpha = (getOpacityRatio().coerceIn(0.0, 1.0) * 255).toInt()
        val y = 10 + rank * 45
        val x = if (left) 12 else context.method_51421() - 143
        context.method_25294(x, y, x + 131, y + 40, (alpha shl 24) or 0x303030)
    }
}
