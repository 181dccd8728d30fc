/*
 * Sets up the client's cosmetic networking: register declares three server-to-client payload types
 * and one client-to-server handshake, adds a receiver for each incoming type, and hooks connection
 * events. Each receiver hands its payload to a private handler that writes into
 * CosmeticClientCache, the state shared with the rest of the cosmetics code. On join a handshake
 * is sent, with retries while the channel cannot yet send; on disconnect the cache is emptied.
 */
package com.selralor.core.client.cosmetics.network

import com.selralor.core.client.ClientScheduler
import com.selralor.core.client.cosmetics.cache.CosmeticClientCache
import com.selralor.core.client.cosmetics.data.CosmeticSlot
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2960
import net.minecraft.class_8710
import org.slf4j.LoggerFactory

/**
 * Client-side packet registration and handling.
 */
@Environment(EnvType.CLIENT)
object CosmeticClientPackets {

    private val logger = LoggerFactory.getLogger("eclipse-core-client")

    /**
     * Each id pairs a payload class with an identifier in the eclipse-cosmetics namespace, and the
     * payload returns that id from method_56479, as CosmeticRegistryPayload and
     * ClientHandshakePayload do.
     */
    val COSMETIC_SYNC_ID = class_8710.class_9154<CosmeticSyncPayload>(
        class_2960.method_60655("eclipse-cosmetics", "sync")
    )
    val COSMETIC_UPDATE_ID = class_8710.class_9154<CosmeticUpdatePayload>(
        class_2960.method_60655("eclipse-cosmetics", "update")
    )
    val COSMETIC_REGISTRY_ID = class_8710.class_9154<CosmeticRegistryPayload>(
        class_2960.method_60655("eclipse-cosmetics", "registry")
    )
    val CLIENT_HANDSHAKE_ID = class_8710.class_9154<ClientHandshakePayload>(
        class_2960.method_60655("eclipse-cosmetics", "handshake")
    )

    /**
     * Payload types are registered with their codecs before any receiver for those types is added.
     */
    fun register() {
        PayloadTypeRegistry.playS2C().register(COSMETIC_SYNC_ID, CosmeticSyncPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(COSMETIC_UPDATE_ID, CosmeticUpdatePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(COSMETIC_REGISTRY_ID, CosmeticRegistryPayload.CODEC)

        // Register C2S handshake packet
        PayloadTypeRegistry.playC2S().register(CLIENT_HANDSHAKE_ID, ClientHandshakePayload.CODEC)

        ClientPlayNetworking.registerGlobalReceiver(COSMETIC_SYNC_ID) { payload, context ->
            handleSync(payload)
        }

        ClientPlayNetworking.registerGlobalReceiver(COSMETIC_UPDATE_ID) { payload, context ->
            handleUpdate(payload)
        }

        ClientPlayNetworking.registerGlobalReceiver(COSMETIC_REGISTRY_ID) { payload, context ->
            handleRegistry(payload)
        }

        // Send handshake when joining a server (with retry)
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            sendHandshakeWithRetry(attempt = 0)
        }

        // Clear cache on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            logger.debug("Disconnected from server, clearing cosmetic cache")
            // Emptied so that cached data from one server does not carry over to the next
            // connection.
            CosmeticClientCache.clearAll()
        }

        logger.info("Registered cosmetic packet handlers")
    }

    /**
     * Checks canSend before sending, and each failed check reschedules the next attempt through
     * ClientScheduler.schedule(10), counting from 0. Trace: attempts 0 through 4 each reschedule,
     * and attempt 5 logs a warning and stops, so at most six checks run. A thrown exception
     * retries under the same cap but logs nothing once the cap is reached.
     */
    private fun sendHandshakeWithRetry(attempt: Int) {
        try {
            if (ClientPlayNetworking.canSend(CLIENT_HANDSHAKE_ID)) {
                ClientPlayNetworking.send(ClientHandshakePayload())
                logger.info("Cosmetics handshake sent (attempt ${attempt + 1})")
            } else if (attempt < 5) {
                logger.info("Server not ready for cosmetics handshake, retrying in 500ms (attempt ${attempt + 1}/5)")
                ClientScheduler.schedule(10) { sendHandshakeWithRetry(attempt + 1) }
            } else {
                logger.warn("Server does not support cosmetics handshake after 5 attempts")
            }
        } catch (e: Exception) {
            logger.warn("Failed to send cosmetics handshake: ${e.message}")
            if (attempt < 5) {
                ClientScheduler.schedule(10) { sendHandshakeWithRetry(attempt + 1) }
            }
        }
    }

    private fun handleSync(payload: CosmeticSyncPayload) {
        // Hands over the whole equipped collection for targetUuid in one call, unlike
        // handleUpdate, which touches a single slot.
        CosmeticClientCache.setPlayerCosmetics(payload.targetUuid, payload.equipped)
        logger.debug("Synced cosmetics for ${payload.targetUuid}: ${payload.equipped.size} items")
    }

    private fun handleUpdate(payload: CosmeticUpdatePayload) {
        // An unrecognised slot id drops the update without logging.
        val slot = CosmeticSlot.fromId(payload.slotId) ?: return
        // An empty cosmeticId on the wire reaches the cache as null.
        val cosmeticId = payload.cosmeticId.ifEmpty { null }
        CosmeticClientCache.updateSlot(payload.targetUuid, slot, cosmeticId)
        logger.debug("Updated cosmetic for ${payload.targetUuid}: $slot = $cosmeticId")
    }

    private fun handleRegistry(payload: CosmeticRegistryPayload) {
        // The whole decoded list goes to the cache in one call, and its size is logged at info
        // level.
        CosmeticClientCache.updateRegistry(payload.cosmetics)
        logger.info("Received cosmetic registry: ${payload.cosmetics.size} cosmetics")
    }
}
