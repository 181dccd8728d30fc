/*
 * Wires up the world-side Pokémon tools once at startup and drives them every client tick. Each
 * tick has a fixed order: the tracker is pruned, then the alerts and the recorder each write
 * outline colours into the shared highlights map, and that map replaces what EntityHighlights
 * held. The mute key is polled on the same tick, and connection events clear all alert and
 * highlight state.
 */
package com.selralor.core.client.chisel

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selralor.core.client.chisel.alert.EntityHighlights
import com.selralor.core.client.chisel.alert.SpawnAlerts
import com.selralor.core.client.chisel.alert.WildPokemonTracker
import com.selralor.core.client.chisel.command.PokemonToolsCommand
import com.selralor.core.client.chisel.recorder.SpawnRecorder
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

/**
 * Starts the Pokémon tools that run in the world: the wild-Pokémon tracker, spawn alerts, the
 * `/checkspawn` details, the `/pokemontools` command, the mute key and the spawn recorder.
 *
 * Each client tick prunes the tracker, runs the alerts and the recorder, then rebuilds the
 * outline colours from what they asked for. Joining or leaving a server clears the alert state.
 */
@Environment(EnvType.CLIENT)
object PokemonAlertsRuntime {

    private val LOGGER = LoggerFactory.getLogger("eclipse-pokemon-tools")

    /** Filled each tick by the alerts and the recorder, then copied into [EntityHighlights]. */
    private val highlights = hashMapOf<PokemonEntity, Int>()
    /**
     * Set on the first failure and never reset, so later tick failures in this run are not logged.
     */
    private var tickFailureLogged = false

    fun init() {
        WildPokemonTracker.register()
        SpawnAlerts.register()
        SpawnRecorder.register()
        CheckSpawnDetails.register()

        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            PokemonToolsCommand.register(dispatcher)
        }

        // The key the Spawn Alerts tab promises: mutes every wild Pokémon loaded right now.
        val muteKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.eclipse_core_client.mute_alerts",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                "key.categories.eclipse",
            ),
        )

        ClientTickEvents.END_CLIENT_TICK.register {
            // The loop drains every press queued since the last tick, so each press calls muteAll.
            while (muteKey.method_1436()) SpawnAlerts.muteAll()
            // A failing tick is logged once and must not take the client tick down with it.
            runCatching { tick() }.onFailure {
                if (!tickFailureLogged) {
                    tickFailureLogged = true
                    LOGGER.warn("[pokemon-tools] alert tick failed (logged once)", it)
                }
            }
        }

        // Clearing on join as well as on disconnect means no state from an earlier server survives
        // into the next one.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ -> clear() }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> clear() }
    }

    private fun tick() {
        WildPokemonTracker.prune()
        // Emptied first so colours from the last tick don't carry over.
        highlights.clear()
        // The alerts write before the recorder, and the recorder only adds with putIfAbsent, so
        // alert colours win.
        SpawnAlerts.tick(highlights)
        SpawnRecorder.tick(highlights)
        // Clearing before copying removes the outline from Pokémon that no tool asked for this
        // tick.
        EntityHighlights.clear()
        highlights.forEach { (entity, rgb) -> EntityHighlights.set(entity, rgb) }
    }

    private fun clear() {
        SpawnAlerts.reset()
        WildPokemonTracker.clear()
        EntityHighlights.clear()
        highlights.clear()
    }
}
