package com.selralor.core.client

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side tracker for raid boss NPC entity IDs.
 *
 * Provides an O(1) check whether an entity is a raid boss NPC.
 */
@Environment(EnvType.CLIENT)
object RaidBossTracker {

    /** Maps battleId → entityId for raid boss NPCs */
    private val raidBossEntityIds = ConcurrentHashMap<UUID, Int>()

    /** Set of all entity IDs currently registered as raid bosses (fast O(1) lookup) */
    private val bossEntityIdSet = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Check if a given entity ID is a raid boss NPC.
     */
    @JvmStatic
    fun isRaidBossNPC(entityId: Int): Boolean {
        // A set lookup, so there is no scan over the battle map.
        return entityId in bossEntityIdSet
    }

    /**
     * Register a raid boss NPC entity for a given battle.
     */
    @JvmStatic
    fun registerRaidBoss(battleId: UUID, entityId: Int) {
        // Rule: bossEntityIdSet holds exactly the values of raidBossEntityIds.
        val previous = raidBossEntityIds.put(battleId, entityId)
        // A battle re-registered with a new entity drops its old ID unless another battle still
        // holds it; re-registering the same ID keeps it.
        if (previous != null && previous != entityId && previous !in raidBossEntityIds.values) {
            bossEntityIdSet.remove(previous)
        }
        bossEntityIdSet.add(entityId)
        EclipseCoreClient.LOGGER.info("[RaidBossTracker] Registered raid boss NPC: battleId=$battleId, entityId=$entityId")
    }

    /**
     * Unregister a raid boss NPC entity for a given battle.
     */
    @JvmStatic
    fun unregisterRaidBoss(battleId: UUID) {
        // An unknown battleId is a no-op and logs nothing. An ID that another battle still holds
        // stays in the set.
        val entityId = raidBossEntityIds.remove(battleId)
        if (entityId != null) {
            if (entityId !in raidBossEntityIds.values) bossEntityIdSet.remove(entityId)
            EclipseCoreClient.LOGGER.info("[RaidBossTracker] Unregistered raid boss NPC: battleId=$battleId, entityId=$entityId")
        }
    }

    /**
     * Clear all tracked raid boss entities.
     */
    @JvmStatic
    fun clearAll() {
        // Counted before clearing so the log reports what was removed; nothing is logged when
        // already empty.
        val count = raidBossEntityIds.size
        raidBossEntityIds.clear()
        bossEntityIdSet.clear()
        if (count > 0) {
            EclipseCoreClient.LOGGER.info("[RaidBossTracker] Cleared $count raid boss entries")
        }
    }

    /**
     * Get the entity ID for a battle's raid boss, if tracked.
     */
    @JvmStatic
    fun getBossEntityId(battleId: UUID): Int? {
        return raidBossEntityIds[battleId]
    }

    /**
     * Get all tracked battle IDs.
     */
    @JvmStatic
    fun trackedBattleIds(): Set<UUID> {
        // Copied, so the caller gets a snapshot that later changes do not affect.
        return raidBossEntityIds.keys.toSet()
    }
}
