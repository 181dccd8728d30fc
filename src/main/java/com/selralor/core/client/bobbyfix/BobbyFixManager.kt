/*
 * Installs cleanup hooks only when the mod with id "bobby" is loaded, after initializing the
 * monitor, eviction and cleaner helpers once. On each tick where client.field_1687 is non-null it
 * runs teleport detection, world cleanup, a memory sample every 20th tick and eviction, in that
 * order; disconnect resets the same helpers.
 */
package com.selralor.core.client.bobbyfix

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader

@Environment(EnvType.CLIENT)
object BobbyFixManager {

    private var bobbyPresent = false
    /**
     * Incremented only on ticks that pass the null check, so the 20-tick sampling period pauses
     * while field_1687 is null; counts 20, 40 and 60 sample.
     */
    private var sampleCounter = 0

    fun initialize() {
        bobbyPresent = FabricLoader.getInstance().isModLoaded("bobby")
        if (!bobbyPresent) return

        MemoryPressureMonitor.init()
        ChunkEvictionManager.init()
        BobbyInternalCleaner.init()

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.field_1687 == null) {
                // No world loaded: keep teleport tracking reset
                TeleportDetector.reset()
                return@register
            }

            sampleCounter++

            TeleportDetector.tick()

            WorldCleanupManager.tick()

            // Sample memory pressure once every 20 ticks
            if (sampleCounter % 20 == 0) {
                MemoryPressureMonitor.sample()
            }

            ChunkEvictionManager.tick()
        }

        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ChunkEvictionManager.onDisconnect()
            WorldCleanupManager.reset()
            TeleportDetector.reset()
        }
    }
}
