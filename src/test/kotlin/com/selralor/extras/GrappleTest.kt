/*
 * Runs the grapple client through a live host and server, and checks the GrapplePhysics helpers
 * directly. The first test joins and delivers start and end payloads. It holds jump and sneak
 * across ticks, fires the use-item event and reads back what went out on grapple_hello and
 * grapple_release. Every step builds on the deliveries and ticks before it, so their order
 * matters. The second test needs no host: it feeds hand-picked positions and velocities into step,
 * capSpeed, jumpRelease and nearBottom.
 */
package com.selralor.extras

import com.selralor.core.client.grapple.GrappleClient
import com.selralor.core.client.grapple.GrappleClientConfigs
import com.selralor.core.client.grapple.GrappleEndPayload
import com.selralor.core.client.grapple.GrappleHelloPayload
import com.selralor.core.client.grapple.GrapplePhysics
import com.selralor.core.client.grapple.GrappleReleasePayload
import com.selralor.core.client.grapple.GrappleStartPayload
import java.io.File
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.class_1268
import net.minecraft.class_243
import net.minecraft.class_8710
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

class GrappleTest {
    /**
     * The pivot shared by both tests; start() puts the same (0, 20, 0) into every start payload,
     * so all distances here are measured from it.
     */
    private val anchor = class_243(0.0, 20.0, 0.0)

    /**
     * Builds a start payload for one session id at the shared anchor; only maxSpeed varies, so the
     * physics test can lower the cap to 1.0 while the live test keeps 2.0, and the launch checks
     * below expect 1.5, 0.3 and 0.4 from the later values.
     */
    private fun start(session: Int, maxSpeed: Double = 2.0) = GrappleStartPayload(session, 0.0, 20.0, 0.0, 10.0,
        0.0, 0.0, 0.0, 0.0, maxSpeed, 0.5, 3.0, 1.5, 0.2, 400, 0, 0.05, 0.04, 0.3, 0.3, 0.4)

    /**
     * Decodes every payload the client sent on one eclipse_dungeon channel in send order, so
     * last() is the newest and size counts sends over the whole test.
     */
    private fun sent(channel: String) = StandinServer.sentOn("eclipse_dungeon:$channel").map { StandinServer.decode<class_8710>(it) }

    @Test
    fun `a started swing moves the player, reels, ends, releases on use, counts hints and obeys the setting`() {
        // Clearing the run directory first means the grapple.json read at the end is the one this
        // run wrote.
        File("target/test-run/GrappleTest").deleteRecursively()
        val client = Host.start("target/test-run/GrappleTest")
        Host.join("eclipse_dungeon:grapple_hello", "eclipse_dungeon:grapple_release")
        // Joining announces version 2 with the client-side grapple on; the setting change at the
        // end must send the same version with false.
        assertEquals(GrappleHelloPayload(2, true), sent("grapple_hello").last())
        val player = client.field_1724
        val options = client.field_1690
        // 6 across and 8 down gives sqrt(36 + 64) = 10, so the rope starts taut.
        player.standinSetPos(6.0, 12.0, 0.0) // 10 from the anchor

        StandinServer.deliver(start(1))
        Host.tick(3)
        assertTrue(GrappleClient.isSwinging())
        // Three ticks after the start the swing must have carried the player more than 0.05 from
        // where it stood.
        assertTrue(player.method_19538().method_1022(class_243(6.0, 12.0, 0.0)) > 0.05, "the swing moves the player")
        options.field_1903.standinSetPressed(true) // jump held: climb 0.5 a tick
        Host.tick(8)
        options.field_1903.standinSetPressed(false)
        // Eight ticks with jump held must bring the distance from 10 to under 7.
        assertTrue(player.method_19538().method_1022(anchor) < 7.0, "reeled in: ${player.method_19538().method_1022(anchor)}")
        val reeled = player.method_19538().method_1022(anchor)
        options.field_1832.standinSetPressed(true) // sneak: lower
        Host.tick(8)
        options.field_1832.standinSetPressed(false)
        // Sneak lets rope out, so eight ticks must add more than 0.5 to the reeled distance.
        assertTrue(player.method_19538().method_1022(anchor) > reeled + 0.5)

        StandinServer.deliver(GrappleEndPayload(99, 0, false)) // another session: ignored
        Host.tick(1)
        assertTrue(GrappleClient.isSwinging())
        // Only an end for the active session 1 stops the swing, and the client sends no release
        // back for it.
        StandinServer.deliver(GrappleEndPayload(1, 0, false))
        Host.tick(1)
        assertFalse(GrappleClient.isSwinging())
        assertTrue(sent("grapple_release").isEmpty(), "a server end is not answered")

        // The second session checks release by the player: the event passes for field_5810 and the
        // swing goes on, while field_5808 consumes it, stops the swing and sends one release for
        // session 2.
        StandinServer.deliver(start(2))
        Host.tick(2)
        val world = client.field_1687
        assertTrue(UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5810).standinIsPass(), "other hand")
        assertTrue(GrappleClient.isSwinging())
        assertFalse(UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808).standinIsPass())
        assertFalse(GrappleClient.isSwinging())
        assertEquals(listOf(GrappleReleasePayload(2)), sent("grapple_release"))

        // Sessions 3 to 6 make six swings in all with 1 and 2, but the action-bar hint shows only
        // for the first five, and the count of 5 is kept both in the config object and in
        // grapple.json.
        for (n in 3..6) { StandinServer.deliver(start(n)); Host.tick(2); StandinServer.deliver(GrappleEndPayload(n, 0, false)); Host.tick(1) }
        assertEquals(5, client.standinActionBar.count { it.string.startsWith("W/S pump") }, "hint for the first 5 swings only")
        assertEquals(5, GrappleClientConfigs.cfg.hintsShown)
        assertTrue(File("target/test-run/GrappleTest/config/eclipse-core-client/grapple.json").readText().contains("\"hintsShown\": 5"))

        // With the setting off, hello is sent again with false; a later start is refused at once,
        // with no swing, a release for session 7 and one more hello.
        GrappleClientConfigs.grapple.update { it.copy(clientSideGrapple = false) }
        GrappleClient.onSettingChanged() // what the Dungeons tab does on save
        assertEquals(GrappleHelloPayload(2, false), sent("grapple_hello").last())
        val hellos = sent("grapple_hello").size
        StandinServer.deliver(start(7))
        Host.tick(1)
        assertFalse(GrappleClient.isSwinging())
        assertEquals(GrappleReleasePayload(7), sent("grapple_release").last())
        assertEquals(hellos + 1, sent("grapple_hello").size)
    }

    @Test
    fun `physics step holds the rope, pushes along the tangent, launches and caps speed`() {
        // A cap of 1.0 lets the fast case below clamp a speed of 5 to exactly 1.
        val p = start(1, maxSpeed = 1.0)
        val below = class_243(0.0, 10.0, 0.0)
        // Straight below the anchor at full rope length, at rest and facing yaw 0, Keys(1, 0)
        // pumps forward: the returned velocity has positive z, and adding it to the position still
        // leaves exactly 10 to the anchor.
        val pumped = GrapplePhysics.step(below, class_243.field_1353, 0f, anchor, 10.0, GrapplePhysics.Keys(1, 0), p)
        assertTrue(pumped.field_1350 > 0.04, "forward at yaw 0 pushes toward +z: $pumped")
        assertEquals(10.0, below.method_1019(pumped).method_1022(anchor), 1e-9)
        val left = GrapplePhysics.step(below, class_243.field_1353, 0f, anchor, 10.0, GrapplePhysics.Keys(0, 1), p)
        val right = GrapplePhysics.step(below, class_243.field_1353, 0f, anchor, 10.0, GrapplePhysics.Keys(0, -1), p)
        // The second Keys value steers: +1 and -1 give x of opposite sign and no z.
        assertTrue(left.field_1352 * right.field_1352 < 0 && left.field_1350 == 0.0, "steer is sideways: $left / $right")
        // Slack rope: no key push; near anchor height upward motion stops.
        val slack = GrapplePhysics.step(class_243(0.0, 15.0, 0.0), class_243.field_1353, 0f, anchor, 10.0, GrapplePhysics.Keys(1, 1), p)
        // At (0, 15, 0) the player is 5 from the anchor on a rope of 10, so even Keys(1, 1) adds
        // no z.
        assertEquals(0.0, slack.field_1350)
        // At (9, 19.5, 0) the player is about 9.01 from the anchor and half a block below it, and
        // the 0.5 upward speed is cut to 0.
        val crest = GrapplePhysics.step(class_243(9.0, 19.5, 0.0), class_243(0.0, 0.5, 0.0), 0f, anchor, 10.0, GrapplePhysics.Keys(0, 0), p)
        assertEquals(0.0, crest.field_1351)
        // Speed cap applies last.
        val fast = GrapplePhysics.step(below, class_243(0.0, 0.0, 5.0), 0f, anchor, 10.0, GrapplePhysics.Keys(0, 0), p)
        // A z speed of 5 leaves the step with length 1.0.
        assertEquals(1.0, fast.method_1033(), 1e-9)
        // 0.3 and 0.4 make a length of 0.5, under the cap, so the vector comes back unchanged.
        assertEquals(class_243(0.3, 0.4, 0.0), GrapplePhysics.capSpeed(class_243(0.3, 0.4, 0.0), 1.0))

        // Launch: horizontal speed * boost + jump speed, lift on top of any upward motion.
        val launch = GrapplePhysics.jumpRelease(class_243(0.5, -0.2, 0.0), p)
        // x = 0.5 * 1.5 + 0.3 = 1.05; the downward -0.2 is dropped and y is just the 0.4 lift.
        assertEquals(0.5 * 1.5 + 0.3, launch.field_1352, 1e-9)
        assertEquals(0.4, launch.field_1351, 1e-9)
        // With no horizontal speed nothing is added sideways, and the 0.2 upward speed is kept
        // under the lift: 0.2 + 0.4 = 0.6.
        val still = GrapplePhysics.jumpRelease(class_243(0.0, 0.2, 0.0), p)
        assertEquals(listOf(0.0, 0.0), listOf(still.field_1352, still.field_1350))
        assertEquals(0.6, still.field_1351, 1e-9)
        // Nearly straight below the anchor counts as near the bottom for 35; nearly level with it
        // does not.
        assertTrue(GrapplePhysics.nearBottom(class_243(1.0, 10.0, 0.0), anchor, 35.0))
        assertFalse(GrapplePhysics.nearBottom(class_243(10.0, 19.0, 0.0), anchor, 35.0))
    }
}
