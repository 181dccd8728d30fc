package com.selralor.core.client.grapple

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side grapple settings, persisted through the shared local-config utility.
 */
@Environment(EnvType.CLIENT)
data class GrappleClientConfig(
    /**
     * Master switch for the client-side swing. Off leaves the swing to the server: a started
     * session is released back right away and nothing is simulated locally.
     */
    val clientSideGrapple: Boolean = true,
    /**
     * Swap which key works the rope: off = Space climbs / Sneak lowers, on = Sneak climbs /
     * Space lowers.
     */
    val swapReelKeys: Boolean = false,
    /**
     * The controls-hint line, shown for the first [HINT_SWINGS] swings.
     */
    val showHints: Boolean = true,
    val hintsShown: Int = 0,
) {
    /**
     * With HINT_SWINGS at 5, the hint shows on five swings, counted through hintsShown.
     */
    companion object {
        const val HINT_SWINGS = 5
    }
}
