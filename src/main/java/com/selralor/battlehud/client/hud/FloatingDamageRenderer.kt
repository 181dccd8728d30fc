package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedDeque

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Floating HP-loss indicators.
 *
 * When a target loses HP during a battle, a small `-12%` popup is drawn beside
 * its tile, drifts away from the tile over [DURATION_TICKS] ticks and fades out
 * during the last 30 % of that time.
 */
@Environment(EnvType.CLIENT)
object FloatingDamageRenderer {

    private val DURATION_TICKS = 30L
    private val RISE_PX = 18

    @Environment(EnvType.CLIENT)
    private data class Drop(
        val targetUuid: UUID,
        val pnx: String?,
        val percent: Int,
        val startTick: Long,
        val isCrit: Boolean,
    )

    private val drops = ConcurrentLinkedDeque<Drop>()
    private var tickCount = 0L

    fun tick() { tickCount++ }

    fun trigger(targetUuid: UUID, pnx: String?, deltaPercent: Int, isCrit: Boolean = false) {
        // Zero or negative deltas are ignored, so only HP losses create popups.
        if (deltaPercent <= 0) return
        drops.addLast(Drop(targetUuid, pnx, deltaPercent, tickCount, isCrit))
    }

    fun clear() {
        drops.clear()
    }

    fun render(context: class_332, alpha: Float) {
        if (drops.isEmpty()) return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val battle = CobblemonClient.battle ?: return
        val isCompact = battle.battleFormat.battleType.pokemonPerSide > 1
        val ownSide = BattleInfoOverlay.playerSide(battle)
        val sideLists = battle.sides.map { side -> side to side.activeClientBattlePokemon.toList() }

        val iter = drops.iterator()
        while (iter.hasNext()) {
            val drop = iter.next()
            val age = tickCount - drop.startTick
            // Drops are removed only here, once age passes DURATION_TICKS, so a drop at exactly
            // age 30 is still drawn at fade 0.
            if (age > DURATION_TICKS) { iter.remove(); continue }
            val t = age.toFloat() / DURATION_TICKS.toFloat()
            // Full opacity for the first 70 %, then linear to zero: age 27 gives t 0.9 and fade
            // about 0.33.
            val fade = if (t < 0.7f) 1f else 1f - ((t - 0.7f) / 0.3f)
            // Drift grows with age: age 15 gives t 0.5 and 9 px.
            val rise = (t * RISE_PX).toInt()

            for ((side, sideList) in sideLists) {
                // Prefer the battle position; fall back to the Pokémon's UUID.
                val active = drop.pnx?.let { p -> sideList.firstOrNull { it.getPNX() == p } }
                    ?: sideList.firstOrNull { it.battlePokemon?.uuid == drop.targetUuid }
                    ?: continue
                val rect = TileGeometry.rectFor(battle, active) ?: continue
                val isOwn = (side === ownSide)

                val text = "-${drop.percent}%${if (drop.isCrit) " CRIT" else ""}"
                val hpBarY = rect.y + if (TileGeometry.windowMode)
                    TileGeometry.hpTrackOffset(battle, isOwn)
                else
                    (if (isCompact) 16 else 22)

                // Popups sit on the tile's inner side: own-side 4 px right of the tile, drifting
                // right; others 4 px left of it, drifting left.
                val tx = if (isOwn) rect.x + rect.w + 4 + rise else rect.x - tr.method_1727(text) - 4 - rise
                val ty = hpBarY - 2

                val baseColor = when {
                    drop.isCrit -> 0xFFFFD050.toInt()
                    else -> 0xFFFF6464.toInt()
                }
                context.method_51433(tr, text, tx, ty, BattleHudDraw.withAlpha(baseColor, alpha * fade), true)
                // Draw each drop once, at the first side holding its target.
                break
            }
        }
    }
}
