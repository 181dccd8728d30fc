package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.client.mixin.BossBarHudAccessor
import com.selralor.battlehud.client.mixin.InGameHudAccessor

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/**
 * Safe HUD offsets around vanilla overlays.
 */
@Environment(EnvType.CLIENT)
object HudInsets {

    /**
     * Y just below the vanilla boss bars: 12 px to the first bar, 19 px per
     * bar and 4 px padding, never less than [floor]. Returns [floor] when no
     * bar is shown or the boss bars can't be read.
     */
    fun topClearOfBossBars(floor: Int = 2): Int {
        val mc = class_310.method_1551()
        // Any failure reading the boss bars counts as zero bars.
        val n: Int = runCatching {
            val hud = mc.field_1705 as InGameHudAccessor
            val bossBarHud = hud.`eclipsebattlehud$getBossBarHud`()
            (bossBarHud as BossBarHudAccessor).`eclipsebattlehud$getBossBars`().size
        }.getOrNull() ?: 0
        if (n == 0) return floor
        val firstBarY = 12
        val barStride = 19
        val padding = 4
        // Two bars give 12 + 2×19 + 4 = 54.
        return (firstBarY + n * barStride + padding).coerceAtLeast(floor)
    }

    /**
     * Left and right X anchors for the battle tiles: 12 px in from each screen
     * edge, the right one also leaving room for a tile (128 px in multi-battles,
     * 140 px otherwise). Without a battle the right anchor is the screen width
     * minus 12.
     */
    fun playerSideFrame(): TileFrame {
        val mc = class_310.method_1551()
        // Without a battle no tile width is subtracted from the right anchor.
        val battle = CobblemonClient.battle ?: return TileFrame(TileGeometry.HORIZONTAL_INSET, mc.method_22683().method_4486() - TileGeometry.HORIZONTAL_INSET)
        val isCompact = battle.battleFormat.battleType.pokemonPerSide > 1
        val tileW = if (isCompact) TileGeometry.STOCK_COMPACT_TILE_W else TileGeometry.STOCK_TILE_W
        val sw = mc.method_22683().method_4486()
        // A 480 px wide screen in a single battle gives 480 − 12 − 140 = 328.
        return TileFrame(TileGeometry.HORIZONTAL_INSET, sw - TileGeometry.HORIZONTAL_INSET - tileW)
    }

    /** Pair of `(leftAnchor, rightAnchor)`. */
    data class TileFrame(val tileLeftX: Int, val tileRightX: Int)
}
