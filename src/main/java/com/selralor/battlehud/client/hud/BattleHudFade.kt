package com.selralor.battlehud.client.hud

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_310
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW

/**
 * Shared "fade the HUD out while the player walks during a battle" state.
 *
 * Each rendered surface multiplies its own theme alphas by [factor], so they all fade
 * identically and from the same trigger.
 */
@Environment(EnvType.CLIENT)
object BattleHudFade {
    /**
     * Each factor() call steps by elapsed / duration. A 16ms frame moves about 0.06 when fading
     * out and about 0.11 when fading in.
     */
    private const val FADE_OUT_MS = 260f
    private const val FADE_IN_MS = 150f
    private const val FADED_ALPHA = 0f
    /**
     * Squared distance, so the threshold is 0.01 blocks of movement per tick.
     */
    private const val MOVE_EPSILON_SQ = 1.0e-4

    @Volatile private var faded = false
    @Volatile private var current = 1f
    private var lastAdvanceMs = 0L
    private var lastX = 0.0
    private var lastY = 0.0
    private var lastZ = 0.0
    private var havePosition = false
    private var awaitingStandStill = false
    private var restoreKeyDown = false

    fun isFaded(): Boolean = faded

    /** Current opacity multiplier, advanced toward the fade/restore target this frame. */
    fun factor(): Float {
        // Every call records its timestamp, so the step reflects the time since the previous call,
        // not since the previous frame.
        val now = System.currentTimeMillis()
        val last = lastAdvanceMs
        lastAdvanceMs = now
        val target = if (faded) FADED_ALPHA else 1f

        if (current == target) return current
        val elapsed = (now - last).toFloat()
        // After reset (last is 0), on a non-positive gap, or after a gap over 1s, the value jumps
        // straight to the target instead of animating.
        if (last == 0L || elapsed <= 0f || elapsed > 1000f) {
            current = target
            return current
        }

        val step = elapsed / (if (faded) FADE_OUT_MS else FADE_IN_MS)
        current = when {
            target > current -> (current + step).coerceAtMost(target)
            else -> (current - step).coerceAtLeast(target)
        }
        return current
    }

    /** Reads the player's position delta, whether the battle screen is open and the
     * party-send key state to drive the fade. Resets everything when the feature is
     * disabled or there is no player or battle. */
    fun tick() {
        val cfg = BattleHudClientConfigs.cfg
        if (!cfg.enabled || !cfg.fadeHudWhileMoving) {
            reset()
            return
        }
        val client = class_310.method_1551()
        val player = client.field_1724
        if (player == null || CobblemonClient.battle == null) {
            reset()
            return
        }

        // The first tick after reset has no previous position and counts as not moving, so it
        // can't fade immediately.
        val movedSq = if (havePosition) {
            val dx = player.method_23317() - lastX
            val dy = player.method_23318() - lastY
            val dz = player.method_23321() - lastZ
            dx * dx + dy * dy + dz * dz
        } else {
            0.0
        }
        // Stored before the BattleGUI return, so the delta after the screen closes covers one
        // tick, not the whole time it was open.
        lastX = player.method_23317()
        lastY = player.method_23318()
        lastZ = player.method_23321()
        havePosition = true

        // While the battle screen is open the HUD stays restored.
        if (client.field_1755 is BattleGUI) { restore(); return }

        // The throw command itself doesn't open a screen, so restore explicitly on the
        // rising edge of the party-send key.
        val sendDown = isSendOutKeyDown(client)
        // Only the rising edge restores; otherwise holding the key would re-arm awaitingStandStill
        // every tick.
        if (sendDown && !restoreKeyDown) restore()
        restoreKeyDown = sendDown

        val moving = movedSq > MOVE_EPSILON_SQ
        // After restore, movement won't fade again until one still tick clears awaitingStandStill.
        if (!moving) awaitingStandStill = false
        if (moving && !awaitingStandStill) faded = true
    }

    /** Bring the HUD back; movement won't fade it again until the player has stood
     * still once. */
    fun restore() {
        faded = false
        awaitingStandStill = true
    }

    private fun isSendOutKeyDown(client: class_310): Boolean {
        // resolve which key/button the player actually bound Send Out to each frame
        val key = KeyBindingHelper.getBoundKeyOf(PartySendBinding)
        if (key == class_3675.field_16237) return false
        val window = client.method_22683().method_4490()
        // Mouse bindings are polled through GLFW directly. Any input type other than the two
        // handled counts as not pressed.
        return when (key.method_1442()) {
            class_3675.class_307.field_1668 -> class_3675.method_15987(window, key.method_1444())
            class_3675.class_307.field_1672 -> GLFW.glfwGetMouseButton(window, key.method_1444()) == GLFW.GLFW_PRESS
            else -> false
        }
    }

    fun reset() {
        faded = false
        awaitingStandStill = false
        restoreKeyDown = false
        current = 1f
        havePosition = false
        // A zero timestamp makes the next factor() snap to the target instead of animating from a
        // stale time.
        lastAdvanceMs = 0L
    }
}
