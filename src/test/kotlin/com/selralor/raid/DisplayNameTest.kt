/*
 * Places a camera at eye height on the local player and adds two players ten blocks in front of
 * it. Each name payload is followed by one tick and a fresh HUD render, whose drawn strings are
 * then checked. A JSON text is drawn as its joined plain text, and a plain string as it is. An
 * empty name falls back to the player's own name. A block in the line of sight hides only a
 * sneaking player.
 */
package com.selralor.raid

import com.selralor.core.client.DisplayNamePayload
import java.util.UUID
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4184
import net.minecraft.class_742
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Display names from the server (JSON, plain, empty) drawn as HUD nametags above nearby players. */
class DisplayNameTest {
    @Test
    fun `display names are cached and drawn above players, a sneaking one out of sight is skipped`() {
        val client = Host.start("target/test-run/DisplayNameTest")
        Host.join()
        val world = client.field_1687
        client.field_1773.standinCamera = class_4184().apply {
            standinPos = class_243(0.0, 1.62, 0.0)
            standinFocusedEntity = client.field_1724
        }
        // Both players stand at z -10, two blocks apart, so both are in view of the camera at the
        // origin.
        val steve = class_742(world, UUID.randomUUID(), "Steve").also { world.standinAddEntity(it); it.standinSetPos(0.0, 0.0, -10.0) }
        val alex = class_742(world, UUID.randomUUID(), "Alex").also { world.standinAddEntity(it); it.standinSetPos(2.0, 0.0, -10.0) }

        // Delivers one name, ticks once so the client applies it, and returns the strings of a new
        // HUD render.
        fun name(uuid: UUID, name: String): List<String> {
            StandinServer.deliver(DisplayNamePayload(uuid, name))
            Host.tick(1)
            return Host.renderHud().standinStrings.map { it.text }
        }
        var drawn = name(steve.method_5667(), """{"text":"Captain","color":"gold","extra":[{"text":" Ash"}]}""")
        // The JSON text and its extra part are joined into one string, while the other player,
        // with no name sent, is drawn under its own name.
        assertTrue("Captain Ash" in drawn && "Alex" in drawn, drawn.toString())
        drawn = name(steve.method_5667(), "Ace Trainer")
        assertTrue("Ace Trainer" in drawn, drawn.toString())
        drawn = name(steve.method_5667(), "")
        assertTrue("Steve" in drawn, drawn.toString())

        // A wall between the camera and Alex: hidden only while Alex sneaks.
        world.standinSolidBlocks.add(class_2338(1, 1, -5))
        alex.standinSneaking = true
        drawn = name(alex.method_5667(), "Sneaky Alex")
        assertFalse(drawn.any { it.contains("Alex") }, drawn.toString())
        alex.standinSneaking = false
        // A new render without a tick is enough: the cached name is drawn again as soon as
        // sneaking stops.
        drawn = Host.renderHud().standinStrings.map { it.text }
        assertTrue("Sneaky Alex" in drawn, drawn.toString())
    }
}
