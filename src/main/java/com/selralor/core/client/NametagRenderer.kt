package com.selralor.core.client

import kotlin.math.tan

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_270
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3532
import net.minecraft.class_3959
import net.minecraft.class_9779

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Renders player nametags on the HUD by projecting each player's head position to screen space:
 *  1. Uses [DisplayNameCache] for the shown name, falling back to the player's display name
 *  2. Draws through [HudRenderCallback] so nametags appear on top of blocks
 *  3. Respects spectators, invisibility and the team nametag visibility rules
 *
 * FlashbackCompat: Automatically skipped during replay playback.
 */
@Environment(EnvType.CLIENT)
object NametagRenderer {

    /**
     * Compared against squared distance so no square root is needed: 64 blocks gives 4096, and a
     * player 70 blocks away (4900) is skipped.
     */
    private const val MAX_RENDER_DISTANCE_SQ = 64.0 * 64.0
    /**
     * Negative, so the text sits above the projected point; it is in unscaled units and shrinks or
     * grows with the nametag scale.
     */
    private const val NAMETAG_Y_OFFSET = -10

    // Reusable projection data (computed once per frame in renderNametags)
    private class ProjectionContext(
        val cameraPos: class_243,
        val invRotation: Quaternionf,
        val tanHalfFov: Double,
        val aspectRatio: Double,
        val screenWidth: Double,
        val screenHeight: Double
    )

    // Reusable quaternion/vector to avoid per-frame GC
    private val scratchInvRotation = Quaternionf()
    /**
     * Shared by every worldToScreen call, so each call overwrites the previous result;
     * renderNametags must stay on one thread.
     */
    private val scratchToPlayer = Vector3f()

    /**
     * Register the GUI nametag render event.
     */
    fun register() {
        /**
         * Each call adds another listener, so calling register twice draws every nametag twice.
         */
        HudRenderCallback.EVENT.register { drawContext, tickCounter ->
            renderNametags(drawContext, tickCounter)
        }
        EclipseCoreClient.LOGGER.info("[NametagRenderer] Registered GUI nametag renderer")
    }

    private fun renderNametags(drawContext: class_332, tickCounter: class_9779) {
        val client = class_310.method_1551()
        // Respect the hidden HUD option
        if (client.field_1690.field_1842) {
            return
        }

        // All mod overlays must be hidden during replay playback
        if (FlashbackCompat.isInReplay) return

        val world = client.field_1687 ?: return
        val camera = client.field_1773.method_19418() ?: return
        val cameraEntity = camera.method_19331() ?: return
        val textRenderer = client.field_1772
        val cameraPos = camera.method_19326()
        // Partial tick used to interpolate between the previous and current positions, so tags
        // move smoothly between ticks.
        val tickDelta = tickCounter.method_60637(true)

        // FOV option is in degrees
        val fov = Math.toRadians(client.field_1690.method_41808().method_41753().toDouble())

        // Pre-compute projection data once per frame
        val invRotation = scratchInvRotation.set(camera.method_23767()).conjugate()
        // FOV is vertical, so the horizontal extent uses tanHalfFov times width/height; 1920/1080
        // gives about 1.78.
        val projection = ProjectionContext(
            cameraPos = cameraPos,
            invRotation = invRotation,
            tanHalfFov = tan(fov / 2.0),
            aspectRatio = client.method_22683().method_4486().toDouble() / client.method_22683().method_4502(),
            screenWidth = client.method_22683().method_4486().toDouble(),
            screenHeight = client.method_22683().method_4502().toDouble()
        )

        val players = world.method_18456()
        for (otherPlayer in players) {
            // Skip camera entity itself in first-person
            if (otherPlayer == cameraEntity && client.field_1690.method_31044().method_31034()) {
                continue
            }

            // Distance culling
            val distanceSq = cameraPos.method_1025(otherPlayer.method_19538())
            // Cheap checks run first; the raycast further down only runs for players that pass
            // them.
            if (distanceSq > MAX_RENDER_DISTANCE_SQ) continue

            // Check visibility / team logic
            if (!shouldRenderNametag(otherPlayer, client.field_1724)) {
                continue
            }

            // The block raycast is needed only when method_5715() is true; otherwise the tag draws
            // through walls.
            if (otherPlayer.method_5715() && !isPlayerVisible(otherPlayer, cameraPos, world)) {
                continue
            }

            // Prefer the cached display name, falling back to the player's display name
            val displayName = DisplayNameCache.get(otherPlayer.method_5667()) ?: otherPlayer.method_5476() ?: continue

            // Project 3D position to 2D screen coordinate
            val screenPos = worldToScreen(otherPlayer, tickDelta, projection) ?: continue

            // Skip if off-screen
            val margin = 50.0
            // The 50-pixel margin keeps tags whose anchor is just off-screen, since their text
            // still reaches into view.
            if (screenPos.field_1352 < -margin || screenPos.field_1352 > projection.screenWidth + margin) continue
            if (screenPos.field_1351 < -margin || screenPos.field_1351 > projection.screenHeight + margin) continue

            // Scale based on distance to camera
            // Note: the scale is 1 at a depth of 4.0.
            val nametagScale = (4.0 / screenPos.field_1350).coerceIn(0.3, 2.0).toFloat()

            // We do NOT alter brightness or team colors. Just draw clean text.
            val textWidth = textRenderer.method_27525(displayName)
            val textHeight = textRenderer.field_2000

            // Push and transform
            val matrices = drawContext.method_51448()
            // Every continue happens before this push, so each push is always paired with the pop
            // at the end of the loop.
            matrices.method_22903()
            // Translate before scaling so the scale is applied around the anchor point and not the
            // screen origin.
            matrices.method_46416(screenPos.field_1352.toFloat(), screenPos.field_1351.toFloat(), 0f)
            matrices.method_22905(nametagScale, nametagScale, 1f)

            val yOffset = NAMETAG_Y_OFFSET
            // The right edge is written as -w/2 + w instead of w/2 so odd widths still match the
            // text: width 11 gives -5..6, and the text starts at -5.
            val padding = 2
            // ARGB with alpha 0x40, which is 64/255 or about 25%.
            val bgColor = 0x40000000 // 25% opaque black

            // Draw background
            drawContext.method_25294(
                -textWidth / 2 - padding,
                yOffset - padding,
                -textWidth / 2 + textWidth + padding,
                yOffset + textHeight + padding,
                bgColor
            )

            // Draw the display name text
            drawContext.method_51439(
                textRenderer,
                displayName,
                -textWidth / 2,
                yOffset,
                0xFFFFFF,
                true
            )

            // Matches the push above; without it transforms would pile up from one player to the
            // next.
            matrices.method_22909()
        }
    }

    private fun shouldRenderNametag(player: class_1657, localPlayer: class_1657?): Boolean {
        // When method_7325() is true, nothing is drawn, whatever the team rules say.
        if (player.method_7325()) return false

        // With no local player, the tag counts as visible.
        val visibleToLocal = localPlayer == null || !player.method_5756(localPlayer)
        // The local player's own tag ignores team rules and depends only on visibility.
        if (player === localPlayer) return visibleToLocal

        // Players without a team use only the visibility result.
        val team = player.method_5781() ?: return visibleToLocal
        val localTeam = localPlayer?.method_5781()

        return when (team.method_1201()) {
            class_270.class_272.field_1443 -> false
            // With a local team, only teammates are shown, and method_1199() lets them show even
            // when method_5756 says they are hidden.
            class_270.class_272.field_1444 -> {
                if (localTeam == null) {
                    visibleToLocal
                } else {
                    val sameTeam = team.method_1206(localTeam)
                    sameTeam && (team.method_1199() || visibleToLocal)
                }
            }
            // With a local team, only players on other teams are shown, and only when they are
            // visible.
            class_270.class_272.field_1446 -> {
                if (localTeam == null) {
                    visibleToLocal
                } else {
                    !team.method_1206(localTeam) && visibleToLocal
                }
            }
            else -> visibleToLocal
        }
    }

    /**
     * Project a 3D world position to 2D screen coordinates.
     *
     * Returns a vector where:
     * - x, y are screen coordinates
     * - z is the depth (>0 means in front of camera)
     *
     * Uses reusable [ProjectionContext] to avoid per-call allocations.
     */
    private fun worldToScreen(
        player: class_1657,
        tickDelta: Float,
        projection: ProjectionContext
    ): class_243? {
        // Interpolated position half a block above the head
        val x = class_3532.method_16436(tickDelta.toDouble(), player.field_6014, player.method_23317())
        // Anchor is the entity height plus 0.5 above the interpolated feet.
        val y = class_3532.method_16436(tickDelta.toDouble(), player.field_6036, player.method_23318()) +
                player.method_17682().toDouble() + 0.5
        val z = class_3532.method_16436(tickDelta.toDouble(), player.field_5969, player.method_23321())

        // Vector from camera to player (world space) — reuse scratch vector
        val cp = projection.cameraPos
        // Subtract in double before converting to float so large world coordinates keep their
        // precision in the small offset.
        val toPlayer = scratchToPlayer.set(
            (x - cp.field_1352).toFloat(),
            (y - cp.field_1351).toFloat(),
            (z - cp.field_1350).toFloat()
        )

        // Rotate by inverse of camera rotation to get camera-aligned coordinates
        toPlayer.rotate(projection.invRotation)

        // Now in camera space, where -Z is forward
        val relX = toPlayer.x.toDouble()
        val relY = toPlayer.y.toDouble()
        // Anything with relZ >= -0.1 is rejected below, which also keeps depth at 0.1 or more for
        // the divide.
        val relZ = toPlayer.z.toDouble()

        // Behind camera check
        if (relZ >= -0.1) return null

        // Perspective divide
        val depth = -relZ
        // With a 70° FOV (tanHalfFov about 0.70), aspect 1.78, and a point 1 block right at depth
        // 10: 0.1 / 1.25 ≈ 0.08, so screenX = 0.54 × width.
        val ndcX = relX / depth / (projection.tanHalfFov * projection.aspectRatio)
        val ndcY = relY / depth / projection.tanHalfFov

        // Convert from NDC to screen coordinates
        val screenX = (0.5 + ndcX * 0.5) * projection.screenWidth
        // Subtracted because screen y grows downward while camera-space y grows upward.
        val screenY = (0.5 - ndcY * 0.5) * projection.screenHeight

        // The caller scales the tag by 4/depth, clamped to 0.3..2: depth 4 gives 1, depth 20 gives
        // 0.3, and depth 1 gives 2.
        return class_243(screenX, screenY, depth)
    }

    private fun isPlayerVisible(player: class_1657, cameraPos: class_243, world: class_1937): Boolean {
        val playerPos = player.method_33571()
        val context = class_3959(
            cameraPos,
            playerPos,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        )
        val result = world.method_17742(context)

        // Visible when the ray reports field_1333, or when the hit is no nearer than the target;
        // both sides are squared distances.
        return result.method_17783() == class_239.class_240.field_1333 || cameraPos.method_1025(result.method_17784()) >= cameraPos.method_1025(playerPos)
    }
}
