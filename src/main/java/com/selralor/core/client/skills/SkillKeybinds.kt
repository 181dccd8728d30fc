package com.selralor.core.client.skills

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_304
import net.minecraft.class_3675
import org.slf4j.LoggerFactory

/**
 * Client keybind registration for active skill slots 1-3.
 *
 * Pure client-side registration. Skill keys intentionally have no default
 * binding. A keypress sends ONLY the slot number.
 */
@Environment(EnvType.CLIENT)
object SkillKeybinds {

    private val LOGGER = LoggerFactory.getLogger("EclipseCoreClient")
    private const val CATEGORY = "key.categories.eclipse"
    /**
     * Pairs each binding with its slot so the tick handler sends the right number.
     */
    private val keys = mutableListOf<Pair<Int, class_304>>()

    fun register() {
        // Register the C2S type here too, before any keypress. If it is already
        // registered elsewhere, Fabric rejects only the duplicate type; log and
        // reuse the existing registration.
        runCatching {
            PayloadTypeRegistry.playC2S().register(
                SkillActivatePayload.ID, SkillActivatePayload.CODEC,
            )
        }.onFailure {
            LOGGER.debug(
                "[SkillKeybinds] skill-activate payload already registered: ${it.message}",
            )
        }

        for (slot in SkillActivatePayload.MIN_SLOT..SkillActivatePayload.MAX_SLOT) {
            // Key code -1 leaves the binding unbound; the translation key ends in the slot number,
            // e.g. skill_2.
            val key = KeyBindingHelper.registerKeyBinding(
                class_304(
                    "key.eclipse_core_client.skill_$slot",
                    class_3675.class_307.field_1668,
                    -1,
                    CATEGORY,
                ),
            )
            keys.add(slot to key)
        }

        ClientTickEvents.END_CLIENT_TICK.register {
            for ((slot, key) in keys) {
                // Draining with while sends one packet per queued press, so two presses within one
                // tick send two activations.
                while (key.method_1436()) send(slot)
            }
        }
        LOGGER.info("[SkillKeybinds] Registered 3 skill keybinds (unbound by default)")
    }

    private fun send(slot: Int) {
        // Drops the press without logging when the payload cannot be sent.
        if (!ClientPlayNetworking.canSend(SkillActivatePayload.ID)) return
        runCatching { ClientPlayNetworking.send(SkillActivatePayload(slot)) }
            .onFailure {
                LOGGER.warn(
                    "[SkillKeybinds] Could not send skill $slot activation: ${it.message}",
                )
            }
    }
}
