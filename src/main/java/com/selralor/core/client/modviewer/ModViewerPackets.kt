/*
 * Registers the ModViewer payload codecs in both directions and installs client handlers for the
 * four server-to-client payloads. Each handler moves onto the client thread with
 * context.client().execute. It then writes the received data into ModViewerCache before it opens,
 * refreshes or closes a ModViewer screen, so any screen built afterwards reads the new data.
 */
package com.selralor.core.client.modviewer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_310
import org.slf4j.LoggerFactory

/**
 * Registration of ModViewer network packets.
 * Handles S2C packets for opening the viewer and C2S packets for actions.
 */
@Environment(EnvType.CLIENT)
object ModViewerPackets {

    private val logger = LoggerFactory.getLogger("ModViewerPackets")

    /**
     * Register all ModViewer packet types.
     */
    fun registerPayloads() {
        // S2C: Server to Client
        PayloadTypeRegistry.playS2C().register(
            ModViewerOpenPayload.ID, 
            ModViewerOpenPayload.CODEC
        )
        PayloadTypeRegistry.playS2C().register(
            ModViewerPCBoxPayload.ID, 
            ModViewerPCBoxPayload.CODEC
        )
        PayloadTypeRegistry.playS2C().register(
            ModViewerActionResultPayload.ID, 
            ModViewerActionResultPayload.CODEC
        )

        PayloadTypeRegistry.playS2C().register(
            ModViewerEditDataPayload.ID, 
            ModViewerEditDataPayload.CODEC
        )

        // C2S: Client to Server
        PayloadTypeRegistry.playC2S().register(
            ModViewerRequestBoxPayload.ID,
            ModViewerRequestBoxPayload.CODEC
        )
        // ModViewerRequestBoxPayload and ModViewerActionPayload are registered under playC2S
        // because this client sends them rather than receiving them.
        PayloadTypeRegistry.playC2S().register(
            ModViewerActionPayload.ID, 
            ModViewerActionPayload.CODEC
        )

        PayloadTypeRegistry.playC2S().register(
            ModViewerApplyEditPayload.ID, 
            ModViewerApplyEditPayload.CODEC
        )

    }

    /**
     * Register all ModViewer packet receivers.
     */
    fun registerReceivers() {
        // Handle ModViewerOpen - Receives party data and opens screen
        ClientPlayNetworking.registerGlobalReceiver(ModViewerOpenPayload.ID) { payload, context ->
            context.client().execute {
                // The cache is filled before any screen is created or switched, so a newly built
                // ModViewerScreen starts from this party data.
                ModViewerCache.loadPartyData(payload)
                
                val mc = class_310.method_1551()
                val currentScreen = mc.field_1755
                
                // An open viewer is reused and switched to its party view instead of being
                // replaced with a fresh instance.
                if (currentScreen is ModViewerScreen) {
                    currentScreen.switchToParty()
                } else {
                    mc.method_1507(ModViewerScreen())
                }
                
                logger.info("Opened ModViewer for ${payload.targetPlayerName} (${payload.pokemonList.size} party Pokemon)")
            }
        }

        // Handle ModViewerPCBox - Receives PC box data
        ClientPlayNetworking.registerGlobalReceiver(ModViewerPCBoxPayload.ID) { payload, context ->
            context.client().execute {
                // Box data is cached whatever screen is current, so it is stored even when no
                // viewer is open.
                ModViewerCache.loadPCBoxData(payload)
                
                // Refresh the PC view if the viewer screen is open
                val mc = class_310.method_1551()
                val currentScreen = mc.field_1755
                if (currentScreen is ModViewerScreen) {
                    currentScreen.refreshPCView()
                }
                
                // boxIndex is zero-based, so the log shows it one-based: index 0 is logged as box
                // 1. filterNotNull counts only non-null slots, so a list of 30 entries with 4
                // Pokemon logs 4.
                logger.debug("Received PC box ${payload.boxIndex + 1} (${payload.pokemonList.filterNotNull().size} Pokemon)")
            }
        }

        // Handle ModViewerActionResult
        ClientPlayNetworking.registerGlobalReceiver(ModViewerActionResultPayload.ID) { payload, context ->
            context.client().execute {
                // Status is written to the cache before any screen check, so it is kept even when
                // the screen is closed or neither viewer screen is showing.
                ModViewerCache.statusMessage = payload.message
                ModViewerCache.statusSuccess = payload.success
                
                val mc = class_310.method_1551()
                val currentScreen = mc.field_1755
                
                // closeScreen takes precedence: the message is then only cached, not shown. Only a
                // ModViewer or edit screen is closed, never an unrelated one.
                if (payload.closeScreen) {
                    if (currentScreen is ModViewerScreen || currentScreen is ModViewerEditScreen) {
                        mc.method_1507(null)
                        logger.debug("Server requested screen close")
                    }
                } else {
                    // The two screen types each have their own showStatusMessage, so each needs
                    // its own type check.
                    if (currentScreen is ModViewerScreen) {
                        currentScreen.showStatusMessage(payload.message, payload.success)
                    } else if (currentScreen is ModViewerEditScreen) {
                        currentScreen.showStatusMessage(payload.message, payload.success)
                    }
                }
            }
        }

        // Handle ModViewerEditData - opens edit screen
        ClientPlayNetworking.registerGlobalReceiver(ModViewerEditDataPayload.ID) { payload, context ->
            context.client().execute {
                // Edit data is cached before the edit screen is constructed, and that screen
                // replaces whatever is current, including the viewer.
                ModViewerCache.editData = payload
                class_310.method_1551().method_1507(ModViewerEditScreen())
                logger.info("Received edit data for Pokemon ${payload.pokemonUuid}")
            }
        }

        logger.info("ModViewer packet receivers registered")
    }
}
