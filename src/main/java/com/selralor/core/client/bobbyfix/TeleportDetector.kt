package com.selralor.core.client.bobbyfix

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_638

/**
 * Detects player teleportation as a trigger for [WorldCleanupManager].
 *
 * Detection strategy:
 * 1. Position jump: player moves more than 128 blocks in a single tick
 *    (same client world instance). This catches /tp and other
 *    long-distance teleports.
 */
@Environment(EnvType.CLIENT)
object TeleportDetector {

	/** Last known player position, used to detect large movement jumps. */
	private var lastPosition: class_243? = null

	/** The client world instance we last saw. */
	private var lastWorldInstance: class_638? = null

	/**
	 * Squared distance threshold for position-jump detection.
	 * 128^2 = 16384 -- a jump this large in a single tick is almost
	 * certainly a teleport and not normal movement.
	 */
	private const val TELEPORT_THRESHOLD_SQ = 128.0 * 128.0

	/**
	 * Called every client tick.
	 */
	fun tick() {
		val mc = class_310.method_1551()
		val player = mc.field_1724

		if (player == null) {
			// Not in a world -- reset state so the next join is clean
			reset()
			return
		}

		val currentPos = player.method_19538()
		val currentWorld = mc.field_1687

		// --- Same-world position jump detection ---
		val sameWorld = currentWorld != null && currentWorld === lastWorldInstance
		if (sameWorld) {
			val last = lastPosition
			// Squared block distance. Example: moving 100 on x and 100 on z gives 20000, above
			// 16384, so it triggers.
			if (last != null && currentPos.method_1025(last) > TELEPORT_THRESHOLD_SQ) {
				WorldCleanupManager.onTeleport()
			}
		}

		// Always update tracked state -- fresh spawns start fresh comparisons
		lastPosition = currentPos
		lastWorldInstance = currentWorld
	}

	/**
	 * Clears tracked state.
	 */
	fun reset() {
		lastPosition = null
		lastWorldInstance = null
	}
}
