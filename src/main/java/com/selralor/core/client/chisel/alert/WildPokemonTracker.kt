package com.selralor.core.client.chisel.alert

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.minecraft.class_310

/**
 * Maintains the set of currently-loaded **wild** Pokémon, which [SpawnAlerts] filters against.
 *
 * We track them as client entities load / unload rather than scanning the whole world. Only wild
 * Pokémon are collected: owned ones and ones flagged unbattleable are skipped.
 */
@Environment(EnvType.CLIENT)
object WildPokemonTracker {

    /**
     * Insertion order is kept, so all yields the earliest-loaded Pokémon first.
     */
    private val loaded = linkedMapOf<UUID, PokemonEntity>()
    private val loadListeners = mutableListOf<(PokemonEntity) -> Unit>()
    private val unloadListeners = mutableListOf<(PokemonEntity) -> Unit>()

    /** The currently-loaded wild Pokémon. */
    val all: Collection<PokemonEntity> get() = loaded.values

    val size: Int get() = loaded.size

    /** Register a callback fired when a wild Pokémon enters the set. */
    fun onLoad(listener: (PokemonEntity) -> Unit) {
        loadListeners.add(listener)
    }

    /** Register a callback fired when a wild Pokémon leaves the set. */
    fun onUnload(listener: (PokemonEntity) -> Unit) {
        unloadListeners.add(listener)
    }

    fun register() {
        ClientEntityEvents.ENTITY_LOAD.register { entity, _ ->
            if (entity is PokemonEntity && isWild(entity)) {
                // put returns null only for a new UUID; a repeat load replaces the entity without
                // firing onLoad again.
                if (loaded.put(entity.method_5667(), entity) == null) {
                    // A throwing listener is swallowed so the others still run.
                    loadListeners.forEach { runCatching { it(entity) } }
                }
            }
        }
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            if (entity is PokemonEntity) {
                // Wildness is not rechecked here; removing an untracked UUID returns null and
                // notifies no one.
                val removed = loaded.remove(entity.method_5667())
                if (removed != null) unloadListeners.forEach { runCatching { it(removed) } }
            }
        }
    }

    /** Drop entities that were removed or belong to a world we've since left. */
    fun prune() {
        // With no world, every tracked entity differs from null and is pruned.
        val world = class_310.method_1551().field_1687
        val each = loaded.values.iterator()
        while (each.hasNext()) {
            val e = each.next()
            if (e.method_31481() || e.method_37908() !== world) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                each.remove()
                unloadListeners.forEach { runCatching { it(e) } }
            }
        }
    }

    /**
     * Unload listeners are not notified here, so SpawnAlerts keeps its match entries.
     */
    fun clear() = loaded.clear()

    /** Unowned, not flagged by method_5987, and not tracked as unbattleable (a failed read counts as battleable). */
    private fun isWild(entity: PokemonEntity): Boolean =
        entity.method_6139() == null && !entity.method_5987() &&
            !runCatching { entity.method_5841().method_12789(PokemonEntity.UNBATTLEABLE) }.getOrDefault(false)
}
