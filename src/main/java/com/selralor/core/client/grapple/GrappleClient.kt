package com.selralor.core.client.grapple

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_124
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_638
import org.slf4j.LoggerFactory

/**
 * The opt-in client-side swinger.
 *
 * The server starts and ends every grapple session; this class only runs a started swing
 * locally on the client's own player, and tells the server when the player lets go.
 */
@Environment(EnvType.CLIENT)
object GrappleClient {
    private val LOGGER = LoggerFactory.getLogger("EclipseCoreClient")

    /**
     * A jump press released after at most this many held ticks counts as a tap; a longer
     * hold is the reel.
     */
    private const val JUMP_TAP_TICKS = 5
    /** A tap only launches when the player is within this angle of the bottom of the arc. */
    private const val JUMP_BOTTOM_DEGREES = 35.0
    /** Minimum horizontal momentum for a tap to launch. */
    private const val JUMP_MIN_SPEED = 0.3
    /**
     * While grounded and more than this far inside the rope length, the rope is slack and the
     * swing does not push the player.
     */
    private const val SLACK_WALK_MARGIN = 0.5

    private class Session(
        val params: GrappleStartPayload,
        val anchor: class_243,
        val world: class_638,
        var ropeLength: Double,
        var ticks: Int = 0,
        /** Whether the one-time client attach kick has been applied on the first tick. */
        var kicked: Boolean = false,
        /** The momentum carried between ticks. */
        var momentum: class_243 = class_243.field_1353,
        /** Last tick's position, to measure the momentum actually travelled each tick. */
        var lastPos: class_243? = null,
        /** Consecutive ticks the jump key has been held. */
        var jumpHeldTicks: Int = 0,
    ) {
        val hand: class_1268
            get() = if (params.hand == 1) class_1268.field_5810 else class_1268.field_5808
    }

    @Volatile
    private var session: Session? = null

    fun register() {
        // Registering the payload types twice throws; log it and carry on.
        try {
            PayloadTypeRegistry.playC2S().register(GrappleHelloPayload.ID, GrappleHelloPayload.CODEC)
            PayloadTypeRegistry.playC2S().register(GrappleReleasePayload.ID, GrappleReleasePayload.CODEC)
            PayloadTypeRegistry.playS2C().register(GrappleStartPayload.ID, GrappleStartPayload.CODEC)
            PayloadTypeRegistry.playS2C().register(GrappleEndPayload.ID, GrappleEndPayload.CODEC)
        } catch (t: Throwable) {
            LOGGER.debug("[Grapple] payload types already registered: ${t.message}")
        }

        // The receivers run on the network thread, so they hop to the client thread first.
        ClientPlayNetworking.registerGlobalReceiver(GrappleStartPayload.ID) { payload, context ->
            context.client().execute { onStart(context.client(), payload) }
        }
        ClientPlayNetworking.registerGlobalReceiver(GrappleEndPayload.ID) { payload, context ->
            context.client().execute { onEnd(context.client(), payload) }
        }

        // Say hello on join, and again when the server registers the hello channel later on.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> sendHello() }
        C2SPlayChannelEvents.REGISTER.register { _, _, _, channels ->
            if (GrappleChannels.HELLO in channels) sendHello()
        }
        // A disconnect drops the swing locally with no release, because there is no server left to
        // tell.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> session = null }

        ClientTickEvents.START_CLIENT_TICK.register { tick(it) }
        // Using the item in the swinging hand lets go of the rope and consumes the use.
        UseItemCallback.EVENT.register { player, world, hand ->
            val stack = player.method_5998(hand)
            // The volatile field is read once, so the check and the hand compare use the same
            // session.
            val heldSession = session
            if (world.field_9236 && heldSession != null && hand == heldSession.hand) {
                release(sendToServer = true, boost = true)
                class_1271.method_22428(stack)
            } else {
                class_1271.method_22430(stack)
            }
        }
    }

    /**
     * Tell the server whether the client-side swing is enabled, if the server listens for
     * the hello. Nothing is sent otherwise.
     */
    fun sendHello() {
        // Not sendable until the server registers the hello channel; the REGISTER listener sends
        // it then.
        if (!ClientPlayNetworking.canSend(GrappleHelloPayload.ID)) return
        val enabled = GrappleClientConfigs.cfg.clientSideGrapple
        try {
            ClientPlayNetworking.send(GrappleHelloPayload(GrappleChannels.PROTOCOL_VERSION, enabled))
        } catch (t: Throwable) {
            LOGGER.warn("[Grapple] could not send the grapple hello: ${t.message}")
        }
    }

    /** Re-announce after the setting changes. */
    fun onSettingChanged() {
        // Turning it off while swinging hands the swing back to the server.
        if (!GrappleClientConfigs.cfg.clientSideGrapple && session != null) release(sendToServer = true, boost = false)
        sendHello()
    }

    private fun onStart(client: class_310, payload: GrappleStartPayload) {
        val world = client.field_1687 ?: return
        if (!GrappleClientConfigs.cfg.clientSideGrapple) {
            // Disabled: release the server's session right away instead of ignoring it.
            if (ClientPlayNetworking.canSend(GrappleReleasePayload.ID)) {
                try {
                    ClientPlayNetworking.send(GrappleReleasePayload(payload.sessionId))
                } catch (t: Throwable) {
                    // Nothing to do if the release cannot be sent.
                }
            }
            // Re-announce so the server learns the current setting.
            sendHello()
            return
        }
        // A new start replaces any running session without sending a release for the old one.
        session = Session(payload, class_243(payload.anchorX, payload.anchorY, payload.anchorZ), world, payload.ropeLength)
    }

    private fun onEnd(client: class_310, payload: GrappleEndPayload) {
        val s = session ?: return
        // Ignore an end meant for another session.
        if (s.params.sessionId != payload.sessionId) return
        if (payload.reason == GrappleEndPayload.REASON_VIOLATION) {
            LOGGER.info("[Grapple] the server corrected this swing (session ${payload.sessionId})")
        }
        // The server ordered the end, so it is not told again; its boost flag decides the boost.
        release(sendToServer = false, boost = payload.boost)
    }

    private fun tick(client: class_310) {
        val swing = session ?: return
        val player = client.field_1724
        // The local swing ends once the player is gone, dead, spectating or in another world.
        if (player == null || client.field_1687 !== swing.world || player.method_29504() || player.method_7325()) {
            session = null
            return
        }
        if (!swing.kicked) {
            // First tick: the attach kick is added on top of the player's current velocity.
            swing.momentum = player.method_18798().method_1019(
                GrapplePhysics.attachKick(player.method_19538(), player.method_5720(), swing.anchor, swing.params.attachKick)
            )
            swing.kicked = true
            showHint(client)
        } else {
            // The momentum is the distance actually travelled since the last tick.
            val pos = player.method_19538()
            // On the first tick after the kick lastPos is still null, so this fallback yields zero
            // movement rather than a jump from the origin.
            val prev = swing.lastPos ?: player.method_19538()
            // Momentum is measured after the fact, so collisions and other forces show up in it.
            // For example, moving from x 10.0 to x 10.4 gives 0.4 on that axis.
            swing.momentum = pos.method_1020(prev)
        }
        swing.lastPos = player.method_19538()
        swing.ticks++
        if (swing.ticks > swing.params.maxSwingTicks) {
            // Past the server's swing length: end cleanly.
            release(sendToServer = true, boost = true)
            return
        }

        val options = client.field_1690
        // swapReelKeys swaps which of jump and sneak climbs and which lowers.
        val rawJump = options.field_1903.method_1434()
        val pumpUp = if (GrappleClientConfigs.cfg.swapReelKeys) options.field_1832.method_1434() else rawJump
        val pumpDown = if (GrappleClientConfigs.cfg.swapReelKeys) rawJump else options.field_1832.method_1434()
        // If both reel keys are held, climbing wins. The rope stays between minRopeLength and the
        // length the server started with. For example, 10 reeled at 0.5 per tick becomes 9.5.
        when {
            pumpUp -> swing.ropeLength = (swing.ropeLength - swing.params.reelRatePerTick).coerceAtLeast(swing.params.minRopeLength)
            pumpDown -> swing.ropeLength = (swing.ropeLength + swing.params.descendRatePerTick).coerceAtMost(swing.params.ropeLength)
        }

        // Tap jump: a short press, on release, launches the player when low in a moving arc.
        if (rawJump) {
            swing.jumpHeldTicks++
        } else {
            val held = swing.jumpHeldTicks
            swing.jumpHeldTicks = 0
            // A count of 0 means jump was not pressed, so a release only counts after 1 to 5 held
            // ticks.
            if (held in 1..JUMP_TAP_TICKS &&
                GrapplePhysics.nearBottom(player.method_19538(), swing.anchor, JUMP_BOTTOM_DEGREES) &&
                class_243(swing.momentum.field_1352, 0.0, swing.momentum.field_1350).method_1033() >= JUMP_MIN_SPEED
            ) {
                player.method_18799(GrapplePhysics.jumpRelease(swing.momentum, swing.params))
                release(sendToServer = true, boost = false)
                return
            }
        }

        val keys = GrapplePhysics.Keys(
            forward = axis(options.field_1894.method_1434(), options.field_1881.method_1434()),
            sideways = axis(options.field_1849.method_1434(), options.field_1913.method_1434()),
        )

        // The slack rule: standing well inside the rope length, the rope does not pull.
        if (player.method_24828() && player.method_19538().method_1022(swing.anchor) < swing.ropeLength - SLACK_WALK_MARGIN) {
            player.field_6017 = 0.0f
            return
        }

        val stepped = GrapplePhysics.step(
            player.method_19538(), swing.momentum, player.method_36454(), swing.anchor, swing.ropeLength, keys, swing.params
        )
        swing.momentum = stepped
        player.method_18799(stepped)
        player.field_6017 = 0.0f
    }

    /**
     * Both keys or neither give 0; only one gives +1 or -1.
     */
    private fun axis(positive: Boolean, negative: Boolean): Int = (if (positive) 1 else 0) - (if (negative) 1 else 0)

    private fun showHint(client: class_310) {
        val cfg = GrappleClientConfigs.cfg
        // Once hintsShown reaches HINT_SWINGS, the hint stops showing for good.
        if (!cfg.showHints || cfg.hintsShown >= GrappleClientConfig.HINT_SWINGS) return
        val climb = if (cfg.swapReelKeys) "Sneak" else "Space"
        val lower = if (cfg.swapReelKeys) "Space" else "Sneak"
        client.field_1705.method_1758(
            class_2561.method_43470("W/S pump · A/D steer · $climb climb · $lower lower · tap Space low: jump · Use: let go")
                .method_27692(class_124.field_1065),
            false,
        )
        // The count is persisted, so the limit holds across restarts.
        GrappleClientConfigs.grapple.update { it.copy(hintsShown = it.hintsShown + 1) }
    }

    /**
     * Leave the swing from the client. [sendToServer] tells the server about the release;
     * [boost] applies the release boost to the carried momentum.
     */
    private fun release(sendToServer: Boolean, boost: Boolean) {
        // The session is cleared before anything else, so a second release in the same tick finds
        // nothing and returns. An absent player still ends the swing.
        val s = session ?: return
        session = null
        val player = class_310.method_1551().field_1724 ?: return
        if (boost) {
            player.method_18799(s.momentum.method_1021(s.params.releaseBoostMultiplier))
        }
        // A server-ordered end still applies the boost locally but sends nothing back.
        if (!sendToServer || !ClientPlayNetworking.canSend(GrappleReleasePayload.ID)) return
        try {
            ClientPlayNetworking.send(GrappleReleasePayload(s.params.sessionId))
        } catch (t: Throwable) {
            LOGGER.warn("[Grapple] could not send the grapple release: ${t.message}")
        }
    }

    /** Whether a rope is currently being swung from. */
    fun isSwinging(): Boolean = session != null
}
