package com.selralor.core.client

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

/**
 * Client-side cache for player display names.
 */
@Environment(EnvType.CLIENT)
object DisplayNameCache {
    /**
     * Entries are never evicted automatically. They stay until remove or clear, and a second set
     * for the same UUID replaces the earlier name.
     */
    private val displayNames = ConcurrentHashMap<UUID, class_2561>()

    /**
     * Set the display name for a player.
     */
    fun set(uuid: UUID, displayName: class_2561) {
        displayNames[uuid] = displayName
        EclipseCoreClient.LOGGER.debug("[DisplayNameCache] Set display name for $uuid: ${displayName.string}")
    }

    /**
     * Get the display name for a player.
     * Returns null if not cached.
     */
    fun get(uuid: UUID): class_2561? {
        // A null result always means no entry, because ConcurrentHashMap does not store null
        // values.
        return displayNames[uuid]
    }

    /**
     * Remove a player's display name.
     */
    fun remove(uuid: UUID) {
        displayNames.remove(uuid)
        EclipseCoreClient.LOGGER.debug("[DisplayNameCache] Removed display name for $uuid")
    }

    /**
     * Clear all cached display names.
     */
    fun clear() {
        displayNames.clear()
        EclipseCoreClient.LOGGER.debug("[DisplayNameCache] Cleared all display names")
    }

    /**
     * Check if a player's display name is cached.
     */
    fun has(uuid: UUID): Boolean {
        return displayNames.containsKey(uuid)
    }

    /**
     * Get the number of cached display names.
     */
    fun size(): Int {
        return displayNames.size
    }
}
