package com.selralor.core.client.grapple

import kotlin.math.cos
import kotlin.math.sin
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243

/**
 * The grapple swing integrator as a pure function of its inputs.
 */
@Environment(EnvType.CLIENT)
object GrapplePhysics {

    /** Vanilla player gravity. */
    const val GRAVITY = 0.08

    /** Per-tick velocity retention while swinging. */
    private const val SWING_DRAG = 0.995

    /** Upward motion is stopped once the player comes within this many blocks
     *  below the anchor. */
    private const val ANCHOR_CREST_MARGIN = 1.0

    /** Taut-rope tolerance, and the resting-speed threshold. */
    private const val TAUT_EPSILON = 0.05
    private const val AT_REST_SPEED = 0.05

    /**
     * One integration step: both inputs and output are per-tick deltas.
     *
     * [yawDegrees] is the camera's horizontal facing, used as the swing
     * direction while there is next to no horizontal swing speed.
     */
    fun step(
        position: class_243,
        momentum: class_243,
        yawDegrees: Float,
        anchor: class_243,
        ropeLength: Double,
        keys: Keys,
        params: GrappleStartPayload,
    ): class_243 {
        // Gravity, then drag.
        var vel = momentum.method_1031(0.0, -GRAVITY, 0.0).method_1021(SWING_DRAG)

        val fromAnchor = position.method_1020(anchor)
        val dist = fromAnchor.method_1033()

        // On a taut rope the key input pushes only along the rope's tangent.
        if (dist > 1e-3 && dist >= ropeLength - TAUT_EPSILON) {
            // The check above keeps dist over 1e-3, so this division never divides by zero.
            val radial = fromAnchor.method_1021(1.0 / dist)
            vel = vel.method_1019(pushFromKeys(radial, vel, yawDegrees, keys, params))
        }

        // Keep the next position within the rope length.
        val next = position.method_1019(vel)
        val nextDist = next.method_1022(anchor)
        // Pulls an overshooting point back onto the rope: ropeLength 10 and next 12 away scales
        // the offset by 10/12, and vel is rewritten to land there.
        if (nextDist > ropeLength && nextDist > 1e-3) {
            val onRope = anchor.method_1019(next.method_1020(anchor).method_1021(ropeLength / nextDist))
            vel = onRope.method_1020(position)
        }

        // Near anchor height, upward velocity is zeroed.
        if (position.field_1351 + vel.field_1351 > anchor.field_1351 - ANCHOR_CREST_MARGIN && vel.field_1351 > 0.0) {
            vel = class_243(vel.field_1352, 0.0, vel.field_1350)
        }

        // Capped last, so neither the key push nor the rope correction can exceed maxSpeed.
        return capSpeed(vel, params.maxSpeed)
    }

    /** Movement key input: forward (W/S) and sideways (A/D). */
    @Environment(EnvType.CLIENT)
    data class Keys(val forward: Int, val sideways: Int)

    private fun pushFromKeys(
        radial: class_243,
        vel: class_243,
        yawDegrees: Float,
        keys: Keys,
        params: GrappleStartPayload,
    ): class_243 {
        if (keys.forward == 0 && keys.sideways == 0) return class_243.field_1353
        /**
         * Removes the part of vel along the rope, leaving the motion across it.
         */
        val tangential = vel.method_1020(radial.method_1021(vel.method_1026(radial)))
        val horizontal = class_243(tangential.field_1352, 0.0, tangential.field_1350)
        // Swing axis: the tangent's direction once moving, the camera's facing
        // otherwise -- so the first push can start the swing at all.
        val swingDir = if (horizontal.method_1033() > TAUT_EPSILON) {
            horizontal.method_1029()
        } else {
            // Yaw 0 faces (0, 0, 1); yaw 90 faces (-1, 0, 0).
            val rad = Math.toRadians(yawDegrees.toDouble())
            class_243(-sin(rad), 0.0, cos(rad))
        }
        val sideDir = class_243(-swingDir.field_1350, 0.0, swingDir.field_1352)

        var push = class_243.field_1353
        tangentOf(swingDir, radial)?.let { push = push.method_1019(it.method_1021(params.pumpAccel * keys.forward)) }
        tangentOf(sideDir, radial)?.let { push = push.method_1019(it.method_1021(params.sideAccel * keys.sideways)) }
        return push
    }

    private fun tangentOf(direction: class_243, radial: class_243): class_243? {
        val tangent = direction.method_1020(radial.method_1021(direction.method_1026(radial)))
        // A direction almost parallel to the rope has no usable tangent; null skips that push
        // instead of normalizing a near-zero vector.
        return if (tangent.method_1033() < 1e-3) null else tangent.method_1029()
    }

    /**
     * Jump boost at release: along current horizontal motion, bonus proportional
     * to it; only the lift when nearly still.
     */
    fun jumpRelease(vel: class_243, params: GrappleStartPayload): class_243 {
        val horizontal = class_243(vel.field_1352, 0.0, vel.field_1350)
        // Nearly still: only the lift is added, and the rest of vel is kept.
        if (horizontal.method_1033() < 1e-3) return vel.method_1031(0.0, params.jumpReleaseLift, 0.0)
        val dir = horizontal.method_1029()
        // E.g. horizontal speed 0.5, multiplier 1.2 and jumpReleaseSpeed 0.3 give 0.9.
        val speed = horizontal.method_1033() * params.releaseBoostMultiplier + params.jumpReleaseSpeed
        return class_243(
            dir.field_1352 * speed,
            vel.field_1351.coerceAtLeast(0.0) + params.jumpReleaseLift,
            dir.field_1350 * speed,
        )
    }

    /** Whether the position is within maxDegrees of straight below the anchor. */
    fun nearBottom(position: class_243, anchor: class_243, maxDegrees: Double): Boolean {
        val down = position.method_1020(anchor)
        val len = down.method_1033()
        if (len < 1e-3) return false
        // The ratio is the cosine of the angle from straight down; maxDegrees 30 needs at least
        // about 0.866.
        return -down.field_1351 / len >= cos(Math.toRadians(maxDegrees))
    }

    /** Kick at attach: along the rope toward the anchor, plus 60% of it along the look. */
    fun attachKick(position: class_243, look: class_243, anchor: class_243, attachKick: Double): class_243 {
        val toAnchorDir = anchor.method_1020(position).method_1029()
        return toAnchorDir.method_1021(attachKick).method_1019(look.method_1021(attachKick * 0.6))
    }

    /** Limits the velocity to maxSpeed. */
    fun capSpeed(vel: class_243, maxSpeed: Double): class_243 =
        if (vel.method_1033() > maxSpeed) vel.method_1029().method_1021(maxSpeed) else vel
}
