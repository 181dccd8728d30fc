package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.client.BattleInfoStore
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923

/**
 * Draws a small row of Poké Ball icons for each side of the battle: own team on
 * the left, foe on the right. Each icon is the ball item's stack, so different
 * ball types render as themselves. Fainted entries get a dark overlay and a red X.
 *
 * Each ball's stack is memoized by ball id so items aren't rebuilt every frame.
 */
@Environment(EnvType.CLIENT)
object PokemonCountRenderer {

    private const val ICON_SIZE = 10
    private const val GAP = 1

    fun render(
        context: class_332,
        theme: BattleHudTheme,
        alpha: Float,
    ) {
        // Draws nothing when there is no roster.
        val roster = BattleInfoStore.roster ?: return
        val client = class_310.method_1551()
        val sw = client.method_22683().method_4486()

        val own = roster.ownSide
        val foe = roster.foeSide
        if (own.isEmpty() && foe.isEmpty()) return

        // Below any boss bars; when they push content down, the rows sit beside the
        // HUD tiles at the top instead.
        val clearY = HudInsets.topClearOfBossBars(2)
        // A clearY above 2 means boss bars took the top space, so the rows move beside the tiles
        // at y=12.
        val besideTiles = clearY > 2
        val y = if (besideTiles) 12 else clearY

        // Multi-Pokémon-per-side formats use the narrower tile width.
        val battle = CobblemonClient.battle
        // With no battle running, the wider single-slot tile width is used.
        val isCompact = battle?.battleFormat?.battleType?.let { it.pokemonPerSide > 1 } ?: false
        val tileW = if (isCompact) TileGeometry.STOCK_COMPACT_TILE_W else TileGeometry.STOCK_TILE_W

        // Six entries give 6×10 + 5×1 = 65 px. An empty side gives 0, so no gap is subtracted.
        val ownRowW = if (own.isEmpty()) 0 else own.size * ICON_SIZE + (own.size - 1) * GAP
        val foeRowW = if (foe.isEmpty()) 0 else foe.size * ICON_SIZE + (foe.size - 1) * GAP

        // Under the tile, the row right-aligns with the tile's edge at 12 + tileW. With 140 and 65
        // that is 87. Beside the tile, it starts at 158.
        val ownX = if (besideTiles) TileGeometry.HORIZONTAL_INSET + tileW + 6             // right of tile
                   else TileGeometry.HORIZONTAL_INSET + tileW - ownRowW       // right-align under tile
        // Ends the row 6 px before the foe tile. With sw 480, tile 140 and row 65, x is 257, the
        // row ends at 322 and the tile starts at 328.
        val foeX = if (besideTiles) sw - TileGeometry.HORIZONTAL_INSET - tileW - 6 - foeRowW  // left of tile
                   else sw - TileGeometry.HORIZONTAL_INSET - tileW                            // left-align under tile

        // Faint pill behind each row so icons read cleanly against busy backgrounds.
        val panelPadX = 4
        val panelPadTop = 2
        val panelPadBot = 2
        if (own.isNotEmpty()) {
            // The pill adds 4 px on each side and 2 px above and below, so it is 14 px tall.
            val pw = ownRowW + panelPadX * 2
            val ph = ICON_SIZE + panelPadTop + panelPadBot
            BattleHudDraw.panel(context, ownX - panelPadX, y - panelPadTop, pw, ph, theme, alpha * 0.85f, false)
            own.forEachIndexed { i, entry -> drawCell(context, entry, ownX + i * (ICON_SIZE + GAP), y, theme, alpha) }
        }
        if (foe.isNotEmpty()) {
            val pw = foeRowW + panelPadX * 2
            val ph = ICON_SIZE + panelPadTop + panelPadBot
            BattleHudDraw.panel(context, foeX - panelPadX, y - panelPadTop, pw, ph, theme, alpha * 0.85f, false)
            foe.forEachIndexed { i, entry -> drawCell(context, entry, foeX + i * (ICON_SIZE + GAP), y, theme, alpha) }
        }
    }

    /** ItemStack cache keyed by ball id (e.g. "great_ball"). Avoids rebuilding the
     *  stack every frame. */
    private val ballStacks = HashMap<String, class_1799>()

    private fun drawCell(context: class_332, e: RosterEntry, x: Int, y: Int, theme: BattleHudTheme, alpha: Float) {
        // Unseen entries draw at 45% of the HUD alpha, and every overlay below uses this alpha.
        val cellAlpha = alpha * if (e.seen) 1f else 0.45f

        // A blank ball id falls back to poke_ball. If that id also has no stack, the cell is
        // skipped.
        val ballId = e.ball.takeIf { it.isNotBlank() } ?: "poke_ball"
        val stack = ballStackFor(ballId) ?: ballStackFor("poke_ball") ?: return

        // Draw the 16×16 item at 0.625× so it fills a 10 px cell.
        val matrices = context.method_51448()
        matrices.method_22903()
        matrices.method_46416(x.toFloat(), y.toFloat(), 0f)
        // 10 / 16 = 0.625, which scales the 16 px item down to the 10 px cell.
        matrices.method_22905(ICON_SIZE / 16f, ICON_SIZE / 16f, 1f)
        context.method_51427(stack, 0, 0)
        matrices.method_22909()

        // Tier icon in the cell's top-right corner at z=30, above the item. Skipped when
        // the entry is unseen or its aspects don't map to a tier.
        val tierTex = if (e.seen) TierIcons.textureFor(e.aspects) else null
        if (tierTex != null) {
            val sz = 6
            matrices.method_22903()
            matrices.method_46416(0f, 0f, 30f)
            // Clamped to 0..1. The color is reset to opaque white right after the draw, so later
            // draws are not tinted.
            context.method_51422(1f, 1f, 1f, cellAlpha.coerceIn(0f, 1f))
            context.method_25293(tierTex,
                x + ICON_SIZE - sz, y,
                sz, sz, 0f, 0f, 8, 8, 8, 8)
            context.method_51422(1f, 1f, 1f, 1f)
            matrices.method_22909()
        }

        // Unseen entries get a dark tint over the cell.
        if (!e.seen) {
            context.method_25294(x, y, x + ICON_SIZE, y + ICON_SIZE, BattleHudDraw.withAlpha(0x60101018, cellAlpha))
        }

        // Fainted: dark overlay + a red X through the cell.
        if (e.fainted) {
            context.method_25294(x, y, x + ICON_SIZE, y + ICON_SIZE, BattleHudDraw.withAlpha(0xB0101018.toInt(), cellAlpha))
            val strike = BattleHudDraw.withAlpha(0xFFE46465.toInt(), cellAlpha)
            // Draws two diagonals of ten 1 px squares each, forming the X.
            for (i in 0 until ICON_SIZE) {
                context.method_25294(x + i, y + i, x + i + 1, y + i + 1, strike)
                context.method_25294(x + i, y + ICON_SIZE - 1 - i, x + i + 1, y + ICON_SIZE - i, strike)
            }
        }

        // Active: tight frame in the theme accent.
        if (e.active) {
            val accent = BattleHudDraw.withAlpha(theme.accent, cellAlpha)
            // The four 1 px edges sit just outside the 10×10 cell, so the frame never covers the
            // icon.
            context.method_25294(x - 1, y - 1, x + ICON_SIZE + 1, y, accent)
            context.method_25294(x - 1, y + ICON_SIZE, x + ICON_SIZE + 1, y + ICON_SIZE + 1, accent)
            context.method_25294(x - 1, y - 1, x, y + ICON_SIZE + 1, accent)
            context.method_25294(x + ICON_SIZE, y - 1, x + ICON_SIZE + 1, y + ICON_SIZE + 1, accent)
        }
    }

    /**
     * Failed or unknown ids cache an empty stack, so they are not looked up again each frame. The
     * takeIf turns an empty stack into null.
     */
    private fun ballStackFor(ballId: String): class_1799? =
        ballStacks.getOrPut(ballId) {
            try {
                val id = class_2960.method_12829("cobblemon:$ballId")
                // An unparsable id yields null and caches an empty stack.
                if (id != null) class_1799(class_7923.field_41178.method_10223(id)) else class_1799.field_8037
            } catch (_: Throwable) {
                class_1799.field_8037
            }
        }.takeIf { !it.method_7960() }
}
