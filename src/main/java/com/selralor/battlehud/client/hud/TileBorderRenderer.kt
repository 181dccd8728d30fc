package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Borders around the battle HUD tiles of the active Pokémon on the own side and the foe side.
 */
@Environment(EnvType.CLIENT)
object TileBorderRenderer {

    /** Offset of the first tile from the top of the screen, px. */
    private const val VERTICAL_INSET = 10

    /** Vertical step between tiles in the normal layout. */
    private const val VERTICAL_SPACING = 40

    /** Tighter step when a side has more than one Pokémon. */
    private const val COMPACT_VERTICAL_SPACING = 30

    private const val TILE_WIDTH = 140
    private const val COMPACT_TILE_WIDTH = 128

    private const val TILE_HEIGHT = 40
    private const val COMPACT_TILE_HEIGHT = 28

    fun render(context: class_332, theme: BattleHudTheme, alpha: Float) {
        val battle = CobblemonClient.battle ?: return
        // Any format with more than one Pokémon per side uses the smaller tiles and tighter
        // spacing.
        val isCompact = battle.battleFormat.battleType.pokemonPerSide > 1
        val tileW = if (isCompact) COMPACT_TILE_WIDTH else TILE_WIDTH
        val tileH = if (isCompact) COMPACT_TILE_HEIGHT else TILE_HEIGHT
        val vSpacing = if (isCompact) COMPACT_VERTICAL_SPACING else VERTICAL_SPACING
        val ownSide = BattleInfoOverlay.playerSide(battle)
        val foeSide = if (ownSide == battle.side1) battle.side2 else battle.side1

        // The second character of each actor id must be a digit. p1 and p2 shift by 0, while p3
        // and p4 shift by (3 - 1) / 2 * 10 = 10px.
        ownSide.activeClientBattlePokemon.forEachIndexed { idx, active ->
            // Actors p3/p4 sit 10px lower than p1/p2.
            val pnOffset = (active.actorShowdownId[1].digitToInt() - 1) / 2 * 10
            val tileY = VERTICAL_INSET + idx * vSpacing + pnOffset
            drawBorder(context, active.xDisplacement.toInt(), tileY, tileW, tileH, theme, alpha)
        }

        // Foe tiles go in reverse order.
        val foeList = foeSide.activeClientBattlePokemon.toList()
        // Because rank = size - idx - 1, the last foe in the list takes the top slot.
        foeList.forEachIndexed { idx, active ->
            val rank = foeList.size - idx - 1
            val pnOffset = (active.actorShowdownId[1].digitToInt() - 1) / 2 * 10
            // Foe tiles drop by (actorsPerSide - 1) * 10 and rise back by the actor shift. With 2
            // actors per side, p3 at rank 0 sits at 10 + 0 + 10 - 10 = 10.
            val tileY = VERTICAL_INSET + rank * vSpacing + (battle.battleFormat.battleType.actorsPerSide - 1) * 10 - pnOffset
            drawBorder(context, active.xDisplacement.toInt(), tileY, tileW, tileH, theme, alpha)
        }
    }

    /**
     * Each edge is a 1px strip just outside the tile that stops 2px short of the corners. A single
     * pixel set inward at each corner rounds them off.
     */
    private fun drawBorder(context: class_332, x: Int, y: Int, w: Int, h: Int, theme: BattleHudTheme, alpha: Float) {
        val outer = BattleHudDraw.withAlpha(theme.border, alpha * 0.85f)
        val inner = BattleHudDraw.withAlpha(BattleHudDraw.mix(theme.border, theme.accent, 0.25f), alpha * 0.45f)
        // Border edges, without the corners.
        context.method_25294(x + 2, y - 1, x + w - 2, y, outer)
        context.method_25294(x + 2, y + h, x + w - 2, y + h + 1, outer)
        context.method_25294(x - 1, y + 2, x, y + h - 2, outer)
        context.method_25294(x + w, y + 2, x + w + 1, y + h - 2, outer)
        // Rounded corners.
        context.method_25294(x + 1, y, x + 2, y + 1, outer)
        context.method_25294(x + w - 2, y, x + w - 1, y + 1, outer)
        context.method_25294(x + 1, y + h - 1, x + 2, y + h, outer)
        context.method_25294(x + w - 2, y + h - 1, x + w - 1, y + h, outer)
        // Inner highlight along the top edge.
        context.method_25294(x + 3, y + 1, x + w - 3, y + 2, inner)
    }
}
