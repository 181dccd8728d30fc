package com.selralor.core.client.bobbyfix

import de.johni0702.minecraft.bobby.Bobby
import de.johni0702.minecraft.bobby.FakeChunkManager
import de.johni0702.minecraft.bobby.ext.ClientChunkManagerExt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1923
import net.minecraft.class_310
import net.minecraft.class_638
import net.minecraft.class_746
import org.slf4j.LoggerFactory

/**
 * Budget-based eviction of stored chunks in Bobby's cache, memory pressure aware.
 *
 * Architecture:
 * - Budget is adjusted by [MemoryPressureMonitor.getBudgetMultiplier] (0.5x-1.0x).
 * - Under memory pressure: budget shrinks, so eviction starts earlier.
 */
@Environment(EnvType.CLIENT)
object ChunkEvictionManager {

	/**
	 * Also logs Bobby read failures and queued-chunk unload failures. A failed flush is logged and
	 * then left alone.
	 */
	private val logger = LoggerFactory.getLogger("eclipse-core-client")

	/** Max fake chunks to unload per tick. */
	private const val MAX_UNLOADS_PER_TICK = 500

	/** Check cache size every N ticks (~0.5 s). */
	private const val CHECK_INTERVAL_TICKS = 10

	/** Log eviction stats every N ticks (~10 s). */
	private const val LOG_INTERVAL_TICKS = 200

	/** Fallback Bobby max render distance when Bobby config lookup is unavailable. */
	private const val FALLBACK_RENDER_DISTANCE_CHUNKS = 64

	/** Lower bound for the budget when Bobby's max render distance is unknown. */
	private const val FALLBACK_CAP_FLOOR = 2048

	/**
	 * Used as is when init is never called. init overwrites it from the system property or the
	 * heap size.
	 */
	private var baseMaxChunks = 2500
	private var tickCounter = 0
	private var logCooldown = 0
	private var totalEvictions = 0L
	private var initialized = false

	/** Track which FCM we last saw, to detect world changes. */
	private var trackedFCM: FakeChunkManager? = null

	/** Number of server switches we've handled (for logging). */
	private var serverSwitchCount = 0

	/** Chunks queued for unload — drained each tick before the eviction check. */
	private val pendingUnloads = ArrayDeque<class_1923>()

	/**
	 * Initialize the manager. Auto-detects the budget from max heap.
	 */
	fun init() {
		// Only the first call sets the budget. Later calls cannot change it, even if the property
		// changes.
		if (initialized) {
			return
		}
		initialized = true

		// Check for manual override via system property: -Dbobbyfix.maxChunks=N
		val override = System.getProperty("bobbyfix.maxChunks")
		if (override != null) {
			val value = override.toIntOrNull()
			// A zero, negative or non-numeric override falls through to the heap-based
			// auto-detect.
			if (value != null && value > 0) {
				baseMaxChunks = value
				return
			}
		}

		// Auto-detect: 1/4 of max heap MB, floor at 500
		val maxHeapMB = Runtime.getRuntime().maxMemory() / (1024 * 1024)
		// Example: an 8192 MB heap gives 2048 chunks, and a 1024 MB heap gives 256, which is
		// raised to 500.
		baseMaxChunks = maxOf((maxHeapMB / 4).toInt(), 500)
	}

	/**
	 * Called every client tick.
	 *
	 * Detects server switches and prevents unbounded Bobby accumulation.
	 */
	fun tick() {
		tickCounter++

		if (logCooldown > 0) {
			logCooldown--
		}

		// --- Detect server/world switch by FCM instance change ---
		// Every single tick: compare current FCM to last-seen FCM.
		// When they differ, flush the old FCM's fake chunks and
		// deep-clean its internal state.

		val currentFCM = getFakeChunkManager()

		// Both must be non-null. A change that passes through a tick with no FCM never reaches
		// onWorldChange, because trackedFCM is already null by then.
		if (currentFCM != null && trackedFCM != null && currentFCM !== trackedFCM) {
			// Different FCM instance = server switched.
			// Flush the old FCM's queues before losing the reference.
			try {
				// The !! is needed because a mutable property cannot be smart-cast after the null
				// check.
				onWorldChange(trackedFCM!!)
			} catch (e: Exception) {
				logger.warn("Bobby cleanup on world change failed", e)
			}
		}

		// Always drop stale unload entries that belong to a different FCM instance
		if (currentFCM !== trackedFCM) {
			// Queued positions were gathered from another FCM instance, including a switch to or
			// from null.
			pendingUnloads.clear()
		}

		// Must come after the comparison and the queue clear above, or the switch would go unseen.
		trackedFCM = currentFCM

		if (currentFCM == null) {
			return
		}

		// Drain the pending unload queue first (cheap)
		if (drainPendingUnloads(currentFCM)) {
			// While the queue holds entries, no budget check runs, so no second batch is stacked
			// on a pending one.
			return // Already did work this tick
		}

		// Periodic budget check
		if (tickCounter % CHECK_INTERVAL_TICKS != 0) {
			return
		}

		// --- Enforce fake chunk budget ---

		val currentChunks = currentFCM.getFakeChunks().size
		val effectiveCap = computeEffectiveCap()
		if (currentChunks <= effectiveCap) {
			return  // Under budget -- fast path
		}

		val player = class_310.method_1551().field_1724 ?: return

		// Example: with a cap of 2048 and 3000 cached, this is 952 over.
		val overBudget = currentChunks - effectiveCap

		// AGGRESSIVE PATH: when the cache holds more than 5x the budget,
		// queue ALL farthest excess chunks for unloading. The overflow is
		// NOT processed instantly — it flows through the queue and is
		// drained at up to MAX_UNLOADS_PER_TICK per tick.
		if (currentChunks > effectiveCap * 5) {
			enqueueFarthestChunks(currentFCM, player, overBudget)
			maybeLogStats(currentChunks, effectiveCap)
			return
		}

		// Evictions per check scale with how far over budget we are:
		// 500 when more than 2x the budget over, 250 when more than 1x over,
		// otherwise 50.
		val evictionsPerCycle = when {
			// With a cap of 2048: more than 4096 over gives 500, more than 2048 over gives 250,
			// otherwise 50.
			overBudget > effectiveCap * 2 -> 500
			overBudget > effectiveCap -> 250
			else -> 50
		}

		val sorted = chunksByDistanceDescending(currentFCM, player)

		var evicted = 0
		// Capped at overBudget so one pass never evicts below the cap.
		val toEvict = minOf(overBudget, evictionsPerCycle)
		for ((pos, _) in sorted) {
			if (evicted >= toEvict) {
				break
			}
			currentFCM.unload(pos.field_9181, pos.field_9180, false)
			evicted++
		}

		// Chunks queued by the aggressive path are counted in totalEvictions when drained, not
		// here.
		if (evicted > 0) {
			totalEvictions += evicted
			maybeLogStats(currentChunks, effectiveCap)
		}
	}

	/**
	 * Teleport handling: queue Bobby chunks beyond Bobby's configured max render
	 * distance for eviction.
	 *
	 * Self-gating: only fires when Bobby's FCM is present.
	 */
	fun evictBeyondRenderDistance() {
		val fcm = getFakeChunkManager() ?: return
		val player = class_310.method_1551().field_1724 ?: return

		// Zero means Bobby or its config could not be read.
		val maxRenderDistance = bobbyMaxRenderDistance().takeIf { it > 0 }
			?: FALLBACK_RENDER_DISTANCE_CHUNKS
		// Long math keeps the squared radius and the squared offsets from overflowing Int.
		// Example: 64 gives 4096.
		val radiusSq = maxRenderDistance.toLong() * maxRenderDistance
		val playerChunkX = player.method_31476().field_9181
		val playerChunkZ = player.method_31476().field_9180

		var queued = 0
		for (chunk in fcm.getFakeChunks()) {
			val pos = chunk.method_12004()
			val dx = (pos.field_9181 - playerChunkX).toLong()
			val dz = (pos.field_9180 - playerChunkZ).toLong()
			if (dx * dx + dz * dz > radiusSq) {
				// A position already in the queue can be added again.
				pendingUnloads.addLast(pos)
				queued++
			}
		}

		if (queued > 0) {
			logger.info("Teleport detected: queued $queued fake chunks beyond $maxRenderDistance chunks for eviction")
		}
	}

	/**
	 * Fully clear internal state. Called on disconnect to prevent stale
	 * chunk position references from persisting.
	 */
	fun onDisconnect() {
		pendingUnloads.clear()
		val fcm = trackedFCM
		// With trackedFCM null, the next tick sees no switch, so a new FCM starts without calling
		// onWorldChange.
		trackedFCM = null
		if (fcm != null) {
			// Unlike onWorldChange, this does not unload the fake chunks first.
			BobbyInternalCleaner.deepClean(fcm)
		}
	}

	/**
	 * Handle a server/world switch. Flushes the old FCM's fake chunks and
	 * deep-cleans its internal state.
	 */
	private fun onWorldChange(oldFCM: FakeChunkManager) {
		serverSwitchCount++

		MemoryPressureMonitor.sample()

		flushFakeChunkManager(oldFCM)
		BobbyInternalCleaner.deepClean(oldFCM)
	}

	// =========================================================================
	// Internal helpers
	// =========================================================================

	/**
	 * Drain the pending unload queue. Returns `true` if the queue had entries.
	 */
	private fun drainPendingUnloads(fcm: FakeChunkManager): Boolean {
		if (pendingUnloads.isEmpty()) return false

		var unloaded = 0
		try {
			// Example: 1200 queued positions take three ticks (500, 500, 200).
			while (unloaded < MAX_UNLOADS_PER_TICK) {
				val unloadTarget = pendingUnloads.removeFirstOrNull() ?: break
				fcm.unload(unloadTarget.field_9181, unloadTarget.field_9180, false)
				unloaded++
			}
		} catch (e: Exception) {
			// Positions unloaded before the failure are still counted below. The rest are dropped
			// rather than retried.
			logger.warn("Bobby queued chunk eviction failed, dropping ${pendingUnloads.size} queued unloads", e)
			pendingUnloads.clear()
		}

		totalEvictions += unloaded

		// Returns true even after a failure, so that tick still skips the budget check.
		return true
	}

	/**
	 * Gather fake chunks sorted by distance (farthest first) and enqueue the
	 * farthest [count] for eviction.
	 */
	private fun enqueueFarthestChunks(fcm: FakeChunkManager, player: class_746, count: Int) {
		val sorted = chunksByDistanceDescending(fcm, player)
		// Guards against count exceeding the number of cached chunks.
		val min = minOf(count, sorted.size)
		for (i in 0 until min) {
			pendingUnloads.addLast(sorted[i].first)
		}
	}

	private fun chunksByDistanceDescending(fcm: FakeChunkManager, player: class_746): MutableList<Pair<class_1923, Long>> {
		val playerChunkX = player.method_31476().field_9181
		val playerChunkZ = player.method_31476().field_9180
		val chunksByDistance = ArrayList<Pair<class_1923, Long>>()
		for (chunk in fcm.getFakeChunks()) {
			val pos = chunk.method_12004()
			val dx = (pos.field_9181 - playerChunkX).toLong()
			val dz = (pos.field_9180 - playerChunkZ).toLong()
			// Squared chunk distance is enough to order by distance, with no square root.
			chunksByDistance.add(pos to dx * dx + dz * dz)
		}

		// Sort farthest first
		if (chunksByDistance.size > 1) {
			chunksByDistance.sortByDescending { it.second }
		}

		return chunksByDistance
	}

	private fun computeEffectiveCap(): Int {
		// The multiplier ramps against real memory pressure.
		// Never go below a render-distance-aware floor -- keeping cache
		// coverage for the configured Bobby view distance.
		val multiplied = (baseMaxChunks * MemoryPressureMonitor.getBudgetMultiplier()).toInt()
		return maxOf(multiplied, renderDistanceCapFloor())
	}

	private fun renderDistanceCapFloor(): Int {
		val maxRenderDistance = bobbyMaxRenderDistance()
		if (maxRenderDistance <= 0) {
			return FALLBACK_CAP_FLOOR
		}
		// Example: a distance of 64 gives 129² = 16641, far above FALLBACK_CAP_FLOOR, which
		// applies only when the distance is unknown.
		val diameter = maxRenderDistance * 2 + 1
		return diameter * diameter
	}

	/**
	 * Returns 0 when Bobby, its config or the read fails. Callers treat values of 0 or less as
	 * unknown.
	 */
	private fun bobbyMaxRenderDistance(): Int = try {
		Bobby.getInstance()?.config?.maxRenderDistance ?: 0
	} catch (e: Exception) {
		logger.warn("Failed to read Bobby max render distance", e)
		0
	}

	private fun maybeLogStats(currentChunks: Int, effectiveCap: Int) {
		// At most one line per LOG_INTERVAL_TICKS, because tick counts the cooldown down.
		if (logCooldown > 0) {
			return
		}
		logCooldown = LOG_INTERVAL_TICKS
		logger.info(
			"Bobby chunk eviction: $currentChunks cached, cap=$effectiveCap, pending=${pendingUnloads.size}, " +
				"totalEvictions=$totalEvictions, serverSwitches=$serverSwitchCount"
		)
	}

	/**
	 * Unloads ALL fake chunks from a (outgoing) [FakeChunkManager].
	 * Called when a world is being left to free memory immediately.
	 *
	 * Returns the number of chunks unloaded.
	 */
	private fun flushFakeChunkManager(fcm: FakeChunkManager): Int {
		// Copy to avoid concurrent modification while we unload
		val positions = ArrayList<class_1923>()
		try {
			val fakeChunks = fcm.getFakeChunks()
			// Snapshot, because unload may change the live collection during iteration.
			for (chunk in fakeChunks.toList()) {
				positions.add(chunk.method_12004())
			}
		} catch (e: Exception) {
			// After a failure, the flush continues with whatever positions were collected,
			// possibly none.
			logger.warn("Failed to snapshot Bobby fake chunks for flush", e)
		}

		var count = 0
		for (pos in positions) {
			try {
				fcm.unload(pos.field_9181, pos.field_9180, false)
				count++
			} catch (e: Exception) {
				logger.warn("Failed to flush Bobby fake chunks (${positions.size - count} remaining)", e)
				// Stops at the first failure and leaves the rest loaded.
				break
			}
		}
		totalEvictions += count
		return count
	}

	private fun getFakeChunkManager(): FakeChunkManager? {
		val client = class_310.method_1551()
		val world: class_638 = client.field_1687
				?: return null

		val chunkManager = world.method_2935()
		// Returns null when the chunk manager does not carry Bobby's extension.
		return if (chunkManager is ClientChunkManagerExt) {
			chunkManager.bobby_getFakeChunkManager()
		} else {
			null
		}
	}
}
