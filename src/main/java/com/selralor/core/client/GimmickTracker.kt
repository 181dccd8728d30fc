package com.selralor.core.client

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side tracker for battle gimmick usage.
 * Tracks which gimmicks have been used during battle.
 */
@Environment(EnvType.CLIENT)
object GimmickTracker {
    
    /**
     * Keyed by battle. An entry is created only by markGimmickUsed and removed only by clearBattle
     * or clearAll, so unmarking every gimmick still leaves an empty set in place.
     */
    private val pendingGimmicks = ConcurrentHashMap<UUID, MutableSet<String>>()
    
    /**
     * Marks a gimmick as used for a battle.
     *
     * @param battleId The UUID of the battle.
     * @param gimmickId The gimmick identifier.
     */
    @JvmStatic
    fun markGimmickUsed(battleId: UUID, gimmickId: String) {
        // computeIfAbsent creates the set on the first mark for a battle; marking the same gimmick
        // again changes nothing.
        pendingGimmicks.computeIfAbsent(battleId) { mutableSetOf() }.add(gimmickId)
        EclipseCoreClient.LOGGER.debug("[GimmickTracker] Marked gimmick '$gimmickId' as used for battle $battleId")
    }
    
    /**
     * Removes a gimmick from the used set.
     *
     * @param battleId The UUID of the battle.
     * @param gimmickId The gimmick identifier.
     */
    @JvmStatic
    fun unmarkGimmickUsed(battleId: UUID, gimmickId: String) {
        // Unknown battle or gimmick is a no-op.
        pendingGimmicks[battleId]?.remove(gimmickId)
        EclipseCoreClient.LOGGER.debug("[GimmickTracker] Unmarked gimmick '$gimmickId' for battle $battleId")
    }
    
    /**
     * Checks if a gimmick is marked as used for a battle.
     *
     * @param battleId The UUID of the battle.
     * @param gimmickId The gimmick identifier.
     * @return true if the gimmick is marked as used.
     */
    @JvmStatic
    fun isGimmickUsed(battleId: UUID, gimmickId: String): Boolean {
        // Unknown battle counts as not used.
        return pendingGimmicks[battleId]?.contains(gimmickId) ?: false
    }
    
    /**
     * Gets all gimmicks that are marked as used for a battle.
     *
     * @param battleId The UUID of the battle.
     * @return A set of gimmick identifiers that are used.
     */
    @JvmStatic
    fun getUsedGimmicks(battleId: UUID): Set<String> {
        // Returns a snapshot, so later marks or unmarks do not show up in it and callers cannot
        // change the tracked set.
        return pendingGimmicks[battleId]?.toSet() ?: emptySet()
    }
    
    /**
     * Clears all gimmick tracking for a battle.
     *
     * @param battleId The UUID of the battle.
     */
    @JvmStatic
    fun clearBattle(battleId: UUID) {
        pendingGimmicks.remove(battleId)
        EclipseCoreClient.LOGGER.debug("[GimmickTracker] Cleared gimmicks for battle $battleId")
    }
    
    /**
     * Clears all gimmick tracking.
     */
    @JvmStatic
    fun clearAll() {
        pendingGimmicks.clear()
        EclipseCoreClient.LOGGER.debug("[GimmickTracker] Cleared all gimmick tracking")
    }
}
