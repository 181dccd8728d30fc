/*
 * Registers the six payload types with Fabric's payload registry: the handshake and PC-sort
 * payloads for client-to-server play traffic, and the handshake-ack, reveal, snapshot and roster
 * payloads for server-to-client. Each registration runs on its own, so one failing does not block
 * the rest.
 */
package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

@Environment(EnvType.CLIENT)
object BattleHudPayloads {
    fun registerTypes() {
        // runCatching discards any exception from this single registration, and the next
        // registration still runs.
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(ClientHandshakePayload.ID, ClientHandshakePayload.CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(HandshakeAckPayload.ID, HandshakeAckPayload.CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(BattleRevealPayload.ID, BattleRevealPayload.CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(BattleSnapshotPayload.ID, BattleSnapshotPayload.CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playS2C()
                .register(PartyRosterPayload.ID, PartyRosterPayload.CODEC)
        }
        runCatching {
            PayloadTypeRegistry.playC2S()
                .register(PcSortPayload.ID, PcSortPayload.CODEC)
        }
    }
}
