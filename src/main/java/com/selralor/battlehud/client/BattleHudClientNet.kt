package com.selralor.battlehud.client

import com.selralor.battlehud.net.BattleHudChannels
import com.selralor.battlehud.net.BattleRevealPayload
import com.selralor.battlehud.net.BattleSnapshotPayload
import com.selralor.battlehud.net.ClientHandshakePayload
import com.selralor.battlehud.net.HandshakeAckPayload
import com.selralor.battlehud.net.PartyRosterPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

/**
 * Client-side network lifecycle for Eclipse: Battle HUD.
 *
 * Responsibilities:
 * • Send a handshake on join if the server can receive it.
 * • Receive snapshots / reveals / roster and hand them off to BattleInfoStore.
 * • Log the server's handshake ack.
 */
@Environment(EnvType.CLIENT)
object BattleHudClientNet {

    /**
     * Every handler queues its work with client().execute, so BattleInfoStore is only touched from
     * the client thread. Registering twice repeats the JOIN handshake.
     */
    fun register() {
        // Server → Client: handshake ack
        ClientPlayNetworking.registerGlobalReceiver(HandshakeAckPayload.ID) { pkt, ctx ->
            ctx.client().execute {
                if (pkt.enabled) {
                    EclipseBattleHudClient.LOGGER.info("[BattleHud] Server acknowledged: ${pkt.message}")
                } else {
                    EclipseBattleHudClient.LOGGER.warn("[BattleHud] Server rejected handshake: ${pkt.message}")
                }
            }
        }

        // Server → Client: battle reveal
        ClientPlayNetworking.registerGlobalReceiver(BattleRevealPayload.ID) { pkt, ctx ->
            ctx.client().execute { BattleInfoStore.ingestReveal(pkt) }
        }

        // Server → Client: battle snapshot
        ClientPlayNetworking.registerGlobalReceiver(BattleSnapshotPayload.ID) { pkt, ctx ->
            ctx.client().execute { BattleInfoStore.ingestSnapshot(pkt) }
        }

        // Server → Client: party roster (nullable)
        ClientPlayNetworking.registerGlobalReceiver(PartyRosterPayload.ID) { pkt, ctx ->
            val roster = pkt.roster ?: return@registerGlobalReceiver
            // A null roster returns before anything is queued, so ingestRoster never receives
            // null.
            ctx.client().execute { BattleInfoStore.ingestRoster(roster) }
        }

        // Send the handshake whenever a play connection is joined
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            sendHandshake()
        }
    }

    private fun sendHandshake() {
        // Skipped unless the server has registered the handshake channel, so servers without it
        // are joined without sending.
        if (ClientPlayNetworking.canSend(ClientHandshakePayload.ID)) {
            // Protocol number 8. Keep the log message below in step with it.
            ClientPlayNetworking.send(ClientHandshakePayload(BattleHudChannels.PROTOCOL_VERSION))
            EclipseBattleHudClient.LOGGER.info("[BattleHud] Handshake sent (protocol v8)")
        } else {
            // Nothing here retries. The next JOIN event is the next attempt.
            EclipseBattleHudClient.LOGGER.info("[BattleHud] Server not ready for handshake; will be detected passively")
        }
    }
}
