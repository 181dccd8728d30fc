package com.selralor.core.client.cosmetics.cache

import com.selralor.core.client.cosmetics.data.Cosmetic
import com.selralor.core.client.cosmetics.data.CosmeticSlot
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.LoggerFactory

/**
 * Client-side cosmetic cache.
 *
 * Stores:
 * - Per-player equipped cosmetics
 * - Full cosmetic registry
 */
@Environment(EnvType.CLIENT)
object CosmeticClientCache {

    private val logger = LoggerFactory.getLogger("eclipse-core-client")

    // Player UUID → equipped cosmetics by slot
    private val playerCosmetics = ConcurrentHashMap<UUID, ConcurrentHashMap<CosmeticSlot, String>>()

    // Cosmetic ID → definition
    private val cosmeticRegistry = ConcurrentHashMap<String, Cosmetic>()

    // ──────────── Player Cosmetics ────────────

    /**
     * Replaces all equipped cosmetics for a player.
     * Deactivates animations and effects for any removed cosmetics.
     */
    fun setPlayerCosmetics(uuid: UUID, equipped: Map<CosmeticSlot, String>) {
        logger.debug("[CosmeticCache] setPlayerCosmetics for {}: {}", uuid, equipped)
        
        // Get previously active cosmetics
        val oldEquipped = playerCosmetics[uuid] ?: emptyMap()
        
        // Find cosmetics that were removed
        val removedCosmetics = oldEquipped.values.toSet() - equipped.values.toSet()
        
        // Deactivate removed cosmetics
        for (cosmeticId in removedCosmetics) {
            // Removal is computed on ID sets, not per slot, so an ID that only moved slots stays
            // active. Example: old {HAT: "a", BACK: "b"} and new {HAT: "b"} deactivate only "a".
            // Deactivation runs before the map is replaced.
            deactivateCosmetic(uuid, cosmeticId)
        }
        
        // Update cache
        playerCosmetics[uuid] = ConcurrentHashMap(equipped)
    }

    /**
     * Updates a single slot for a player.
     * Deactivates the old cosmetic if it is replaced or removed.
     */
    fun updateSlot(uuid: UUID, slot: CosmeticSlot, cosmeticId: String?) {
        // Creates the player's map on first use, so a single-slot update works without a prior
        // setPlayerCosmetics call.
        val playerSlots = playerCosmetics.computeIfAbsent(uuid) { ConcurrentHashMap() }
        
        // Get old cosmetic ID before updating
        val oldCosmeticId = playerSlots[slot]
        
        // If old cosmetic was removed or replaced, deactivate it
        if (oldCosmeticId != null && oldCosmeticId != cosmeticId) {
            // A null or empty new ID never equals a stored ID, so clearing a slot also deactivates
            // what it held.
            deactivateCosmetic(uuid, oldCosmeticId)
        }
        
        // An empty string counts as removal, so this path never stores an empty ID.
        if (cosmeticId.isNullOrEmpty()) {
            // Cosmetic removed
            playerSlots.remove(slot)
        } else {
            // Cosmetic equipped/changed
            playerSlots[slot] = cosmeticId
        }
    }
    
    /**
     * Deactivates a cosmetic's animation and particle effects.
     */
    private fun deactivateCosmetic(uuid: UUID, cosmeticId: String) {
        // Stop animation
        com.selralor.core.client.cosmetics.render.CosmeticState.deactivateCosmetic(uuid, cosmeticId)
        
        // Stop particles
        com.selralor.core.client.cosmetics.render.CosmeticParticleManager.stopEffect(uuid, cosmeticId)
    }

    /**
     * Gets all equipped cosmetics for a player.
     */
    fun getEquipped(uuid: UUID): Map<CosmeticSlot, String> {
        // Returns the player's live concurrent map, not a copy, so later slot updates show
        // through.
        return playerCosmetics[uuid] ?: emptyMap()
    }

    /**
     * Gets the cosmetic ID equipped in a slot for a player.
     */
    fun getEquipped(uuid: UUID, slot: CosmeticSlot): String? {
        return playerCosmetics[uuid]?.get(slot)
    }

    /**
     * Clears cached cosmetics for a specific player.
     */
    fun clearPlayer(uuid: UUID) {
        com.selralor.core.client.cosmetics.render.CosmeticState.clearPlayer(uuid)
        com.selralor.core.client.cosmetics.render.CosmeticParticleManager.clearPlayer(uuid)
        playerCosmetics.remove(uuid)
    }

    // ──────────── Cosmetic Registry ────────────

    /**
     * Updates the full cosmetic registry.
     * Invalidates any cached models for cosmetics whose version changed or
     * that were removed, then preloads the new model set.
     */
    fun updateRegistry(cosmetics: List<Cosmetic>) {
        logger.debug("[CosmeticCache] updateRegistry: received {} cosmetics", cosmetics.size)
        // If IDs repeat, associateBy keeps the last cosmetic for that ID.
        val newById = cosmetics.associateBy { it.id }

        // Invalidate cached models whose definition changed or were removed
        val invalidated = cosmeticRegistry.values
            .filter { old -> newById[old.id]?.version != old.version }
            .map { it.id }
        // A cosmetic missing from the new list yields a null version, which never equals an Int,
        // so removed cosmetics are invalidated too. Example: old version 1 and new version 2 are
        // invalidated, while a matching version is kept.
        invalidated.forEach { com.selralor.core.client.cosmetics.render.CosmeticModelManager.invalidateModel(it) }

        // Drops absent IDs and then overwrites, instead of clearing first, so IDs present in both
        // lists stay readable throughout.
        cosmeticRegistry.keys.retainAll(newById.keys)
        cosmeticRegistry.putAll(newById)

        // Warm the model cache asynchronously
        com.selralor.core.client.cosmetics.render.CosmeticModelManager.preloadModelsAsync(newById.values)
    }

    /**
     * Gets a cosmetic definition by ID.
     */
    fun getCosmetic(id: String): Cosmetic? {
        return cosmeticRegistry[id]
    }

    /**
     * Gets all cosmetics from the registry.
     */
    fun getAllCosmetics(): Collection<Cosmetic> {
        // Live view of the registry values. It reflects later updates.
        return cosmeticRegistry.values
    }

    /**
     * Gets the number of cosmetics in the registry.
     */
    fun getRegistrySize(): Int = cosmeticRegistry.size

    /**
     * Clears all cached data.
     */
    fun clearAll() {
        com.selralor.core.client.cosmetics.render.CosmeticState.clearAll()
        com.selralor.core.client.cosmetics.render.CosmeticParticleManager.clearAll()
        playerCosmetics.clear()
        cosmeticRegistry.clear()
    }
}
