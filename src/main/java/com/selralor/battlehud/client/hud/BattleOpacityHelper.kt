package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.selralor.battlehud.client.EclipseBattleHudClient
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import java.util.concurrent.atomic.AtomicBoolean

@Environment(EnvType.CLIENT)
object BattleOpacityHelper {
    @Volatile private var lastValue: Float = 1f
    @Volatile private var lastUpdateMs: Long = 0L

    /**
     * Set once the first scale failure has been logged, so later failures stay
     * silent. `compareAndSet` makes that race-free across threads.
     */
    private val loggedScaleFailure = AtomicBoolean(false)

    /**
     * Logs a scale failure into [EclipseBattleHudClient]'s logger on the first
     * hit and is a no-op afterwards.
     */
    @JvmStatic
    fun logScaleFailureOnce(t: Throwable) {
        if (loggedScaleFailure.compareAndSet(false, true)) {
            EclipseBattleHudClient.LOGGER.error(
                "[BattleHud] battle opacity scaling failed; Cobblemon's stock opacity stands (further failures suppressed)",
                t
            )
        }
    }

    /**
     * Clamped to 0..1; the timestamp lets current() fall back to 1 once updates stop.
     */
    @JvmStatic
    fun setCurrent(value: Float) { lastValue = value.coerceIn(0f, 1f); lastUpdateMs = System.currentTimeMillis() }

    /**
     * Current opacity multiplier: 1 with no battle or when the last update is older
     * than 2s, capped at 0.4 while the battle is minimised.
     */
    fun current(): Float {
        val battle = CobblemonClient.battle ?: return 1f
        // Also true before the first setCurrent, since lastUpdateMs starts at 0.
        if (System.currentTimeMillis() - lastUpdateMs > 2000L) return 1f
        // Minimised caps the value: 0.9 becomes 0.4, while 0.2 stays 0.2.
        if (battle.minimised) return lastValue.coerceAtMost(0.4f)
        return lastValue
    }

}
