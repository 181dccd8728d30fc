package com.selralor.core.client.bobbyfix

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Manages aggressive Bobby chunk cleanup triggered by teleportation.
 *
 * When the player teleports, the old chunks become stale. Rather than waiting
 * for the normal [ChunkEvictionManager] budget cycle, this manager queues all
 * Bobby chunks beyond the configured Bobby render distance for eviction.
 *
 * Call modes:
 * - [onTeleport] — teleport detected (aggressive eviction beyond render distance)
 * - [tick] — tick counter for cooldown tracking
 */
@Environment(EnvType.CLIENT)
object WorldCleanupManager {

	private var tickCounter = 0L
	/**
	 * Starts at -200 so the first teleport passes the cooldown: 0 - (-200) = 200, which is at
	 * least 100.
	 */
	private var lastCleanupTick = -200L

	/** Duration in ticks between allowed teleport cleanups (~5 seconds). */
	private const val CLEANUP_COOLDOWN_TICKS = 100

	/**
	 * Called every client tick.
	 */
	fun tick() {
		tickCounter++
	}

	/**
	 * Called by [TeleportDetector] when a teleport is detected.
	 *
	 * Queues all Bobby chunks beyond the configured Bobby render distance for
	 * eviction. Includes a cooldown to prevent redundant cleanups from
	 * repeated teleports.
	 */
	fun onTeleport() {
		// Example: cleanup at tick 500 blocks teleports until tick 600.
		if (tickCounter - lastCleanupTick < CLEANUP_COOLDOWN_TICKS) {
			return
		}
		// Stamped before the sample and eviction run, so the cooldown starts even if they do
		// nothing.
		lastCleanupTick = tickCounter
		MemoryPressureMonitor.sample()
		ChunkEvictionManager.evictBeyondRenderDistance()
	}

	fun reset() {
		// Leaves a difference of exactly 100, which is not below the cooldown, so the next
		// teleport cleans up immediately.
		lastCleanupTick = tickCounter - CLEANUP_COOLDOWN_TICKS
	}
}
