/*
 * Runs the client with Bobby marked as loaded and its FakeChunkManager attached to the client
 * world. The test then reads which chunk x values that manager unloaded over a few ticks. The cap
 * comes from the bobbyfix.maxChunks property, and MemoryPressureMonitor's pressure level is set by
 * reflection to see the unload delay shrink.
 */
package com.selralor.raid

import com.selralor.core.client.bobbyfix.MemoryPressureMonitor
import de.johni0702.minecraft.bobby.Bobby
import de.johni0702.minecraft.bobby.FakeChunkManager
import de.johni0702.minecraft.bobby.ext.ClientChunkManagerExt
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_631
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Host

/** With Bobby loaded: the eviction budget, the teleport cleanup and the pressure-adjusted unload delay. */
class BobbyFixTest {
    /**
     * Implements ClientChunkManagerExt so anything that gets Bobby's manager through the world's
     * chunk manager receives the test's instance.
     */
    private class BobbyChunkManager(val fcm: FakeChunkManager) : class_631(), ClientChunkManagerExt {
        override fun bobby_getFakeChunkManager() = fcm
    }

    @Test
    fun `budget unloads the farthest fake chunks, a long jump queues a cleanup, pressure shortens the unload delay`() {
        FabricLoader.standinSetModLoaded("bobby", true)
        System.setProperty("bobbyfix.maxChunks", "10")
        Bobby.standinStart().config.standinSetMaxRenderDistance(1) // floor (2*1+1)^2 = 9, so the cap is 10
        val client = Host.start("target/test-run/BobbyFixTest")
        val fcm = FakeChunkManager(client.field_1687)
        client.field_1687.standinChunkManager = BobbyChunkManager(fcm)
        val player = client.field_1724
        player.standinSetPos(0.0, 64.0, 0.0)
        // Fourteen chunks at x 0 to 13 with the player in chunk 0, four more than the cap of 10.
        for (x in 0..13) fcm.standinAddFakeChunk(x, 0)

        Host.tick(10)
        // The four unloaded are the farthest, taken from 13 down to 10.
        assertEquals(listOf(13, 12, 11, 10), fcm.standinUnloads.map { it[0] })
        assertEquals(10, fcm.fakeChunks.size)

        fcm.standinUnloads.clear()
        Bobby.getInstance().config.standinSetMaxRenderDistance(2) // cap 25 now; cleanup radius 2 chunks
        fcm.standinAddFakeChunk(200, 0)
        fcm.standinAddFakeChunk(201, 1)
        player.standinSetPos(100.0, 64.0, 0.0) // 100 blocks: no teleport
        Host.tick(1)
        assertEquals(0, fcm.standinUnloads.size)
        player.standinSetPos(3200.0, 64.0, 0.0) // chunk 200
        Host.tick(1)
        // After the move to chunk 200, the ten chunks left at x 0 to 9 are unloaded, and only 200
        // and 201 near the player remain.
        assertEquals((0..9).toList(), fcm.standinUnloads.map { it[0] })
        assertEquals(setOf(200, 201), fcm.fakeChunks.map { it.method_12004().field_9181 }.toSet())

        // BobbyConfigMixin hands Bobby's unload delay to the monitor.
        assertEquals(30, MemoryPressureMonitor.getAdjustedUnloadDelay(30))
        // The level is set directly through reflection on the static currentPressure field, so no
        // real memory load is needed.
        val level = MemoryPressureMonitor::class.java.getDeclaredField("currentPressure").apply { isAccessible = true }
        level.set(null, MemoryPressureMonitor.PressureLevel.HIGH)
        assertEquals(5, MemoryPressureMonitor.getAdjustedUnloadDelay(30))
        level.set(null, MemoryPressureMonitor.PressureLevel.CRITICAL)
        assertEquals(0, MemoryPressureMonitor.getAdjustedUnloadDelay(30))
    }
}
