package com.selralor.core.client.bobbyfix

import java.lang.management.ManagementFactory
import java.lang.management.MemoryPoolMXBean
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Monitors JVM old gen heap usage via MXBeans and exposes a pressure-level
 * API that the rest of the Bobby fix framework can use to adapt budgets and
 * unload aggressiveness.
 *
 * We only care about **old gen** because that's where Bobby chunk data
 * accumulates (survivors) -- young gen churn is noise.
 *
 * Hysteresis prevents rapid oscillation: the level only changes after the
 * same reading has been seen for [SAMPLES_TO_SWITCH] consecutive calls to
 * [sample].
 */
@Environment(EnvType.CLIENT)
object MemoryPressureMonitor {

	@Environment(EnvType.CLIENT)
	enum class PressureLevel {
		/**
		 * Lower bounds are inclusive, so exactly 60% is WARNING and exactly 80% is CRITICAL.
		 */
		NORMAL,     // Under 60% old gen
		WARNING,    // 60-70%
		HIGH,       // 70-80%
		CRITICAL    // >80%
	}

	private const val WARNING_THRESHOLD = 0.60
	private const val HIGH_THRESHOLD = 0.70
	private const val CRITICAL_THRESHOLD = 0.80

	/** Consecutive samples required before switching to a different level. */
	private const val SAMPLES_TO_SWITCH = 3

	// --- State ---

	@Volatile
	var currentPressure: PressureLevel = PressureLevel.NORMAL
		private set

	@Volatile
	var oldGenUsedMB: Long = 0
		private set

	@Volatile
	var oldGenMaxMB: Long = 0
		private set

	@Volatile
	var oldGenPercent: Double = 0.0
		private set

	/** Candidate level being stabilized by hysteresis. */
	private var candidateLevel = PressureLevel.NORMAL
	private var candidateSampleCount = 0

	private var oldGenPool: MemoryPoolMXBean? = null
	private var initialized = false

	// --- Budget and delay adjustment factors ---

	private const val WARNING_BUDGET_MULT = 0.85
	private const val HIGH_BUDGET_MULT = 0.70
	private const val CRITICAL_BUDGET_MULT = 0.50

	/**
	 * Initialize the monitor by finding the old gen memory pool.
	 * Safe to call multiple times; only runs once.
	 */
	fun init() {
		if (initialized) {
			return
		}
		initialized = true

		val pools = ManagementFactory.getMemoryPoolMXBeans()
		// Takes the first pool whose name matches. If none matches, this stays null and sample
		// uses whole-heap figures.
		oldGenPool = pools.find { pool ->
			val name = pool.name.lowercase()
			// Match common old gen pool names across GCs
			(name.contains("old") || name.contains("tenured"))
		}
	}

	/**
	 * Sample current old gen usage and update [currentPressure].
	 */
	fun sample() {
		val pool = oldGenPool
		if (pool != null) {
			// Prefer collectionUsage (reflects actual usage after last GC for old gen pools)
			val usage = pool.collectionUsage ?: pool.usage
			// A max of -1 means undefined. The fallback is the pool's current max, then the JVM
			// max heap.
			val maxBytes = (if (usage.max > 0) usage.max else pool.usage.max)
				.let { if (it > 0) it else Runtime.getRuntime().maxMemory() }

			// Integer division truncates to whole MB.
			oldGenUsedMB = usage.used / (1024 * 1024)
			oldGenMaxMB = maxBytes / (1024 * 1024)
		} else {
			// Fallback: use general heap usage as a conservative proxy
			val rt = Runtime.getRuntime()
			oldGenUsedMB = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024)
			oldGenMaxMB = rt.maxMemory() / (1024 * 1024)
		}

		// A zero max gives 0.0, which measures as NORMAL.
		oldGenPercent = if (oldGenMaxMB > 0) oldGenUsedMB.toDouble() / oldGenMaxMB.toDouble() else 0.0

		updatePressure(measureLevel())
	}

	/**
	 * Budget multiplier based on current pressure.
	 *
	 * - NORMAL: 1.0x (no reduction)
	 * - WARNING: 0.85x (15% smaller budget)
	 * - HIGH: 0.70x (30% smaller budget)
	 * - CRITICAL: 0.50x (50% smaller budget)
	 */
	fun getBudgetMultiplier(): Double = when (currentPressure) {
		PressureLevel.NORMAL -> 1.0
		PressureLevel.WARNING -> WARNING_BUDGET_MULT
		PressureLevel.HIGH -> HIGH_BUDGET_MULT
		PressureLevel.CRITICAL -> CRITICAL_BUDGET_MULT
	}

	/**
	 * Adjusts the chunk unload delay based on memory pressure.
	 *
	 * When memory is tight, chunks should be freed sooner to reduce
	 * accumulation.
	 *
	 * - NORMAL: keep original delay
	 * - WARNING: cap at 15
	 * - HIGH: cap at 5
	 * - CRITICAL: 0
	 */
	fun getAdjustedUnloadDelay(originalDelay: Int): Int = when (currentPressure) {
		PressureLevel.NORMAL -> originalDelay
		PressureLevel.WARNING -> minOf(originalDelay, 15)
		PressureLevel.HIGH -> minOf(originalDelay, 5)
		// CRITICAL returns 0 whatever the original delay.
		PressureLevel.CRITICAL -> 0
	}

	/**
	 * Determine the raw pressure level from the current old gen percentage,
	 * without applying hysteresis.
	 */
	private fun measureLevel(): PressureLevel = when {
		oldGenPercent >= CRITICAL_THRESHOLD -> PressureLevel.CRITICAL
		oldGenPercent >= HIGH_THRESHOLD -> PressureLevel.HIGH
		oldGenPercent >= WARNING_THRESHOLD -> PressureLevel.WARNING
		else -> PressureLevel.NORMAL
	}

	/**
	 * Apply hysteresis: only change [currentPressure] if the new measurement
	 * has been stable for [SAMPLES_TO_SWITCH] consecutive samples.
	 */
	private fun updatePressure(measured: PressureLevel) {
		if (measured == currentPressure) {
			// Same as current level -- reset candidate count
			candidateSampleCount = 0
			return
		}

		if (measured == candidateLevel) {
			candidateSampleCount++
		} else {
			// New candidate
			candidateLevel = measured
			candidateSampleCount = 1
		}

		// Example: at NORMAL, readings HIGH, HIGH, WARNING restart the count at WARNING. Three
		// identical readings in a row are needed to switch.
		if (candidateSampleCount >= SAMPLES_TO_SWITCH) {
			currentPressure = candidateLevel
			candidateSampleCount = 0
		}
	}
}
