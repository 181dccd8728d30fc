/*
 * Checks the client's join and leave lifecycle against a recording server. On join it sends the
 * raids, battle-HUD, cosmetics and grapple handshakes and logs the acks. Handshakes retry on a
 * 10-tick schedule with different limits while their channel is undeclared. Leaving clears the
 * battle store, raid state with its pending retry, display names and cosmetics. Each test restarts
 * from a left, reset state so sent payloads from other tests do not leak in.
 */
package com.selralor.core

import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.net.BattleSnapshotPayload
import com.selralor.core.client.DisplayNameCache
import com.selralor.core.client.DisplayNamePayload
import com.selralor.core.client.EclipseCoreClient
import com.selralor.core.client.HandshakeAckPayload
import com.selralor.core.client.RaidSideConfigPayload
import com.selralor.core.client.cosmetics.cache.CosmeticClientCache
import com.selralor.core.client.cosmetics.data.CosmeticSlot
import com.selralor.core.client.cosmetics.network.CosmeticSyncPayload
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer
import com.selralor.battlehud.net.ClientHandshakePayload as HudHandshake
import com.selralor.battlehud.net.HandshakeAckPayload as HudAck
import com.selralor.core.client.ClientHandshakePayload as RaidHandshake

class JoinLeaveTest {
    private val raids = "eclipse_raids:client_handshake"
    private val hud = "eclipse_battle_hud:client_handshake"
    private val cosmetics = "eclipse-cosmetics:handshake"
    private val grapple = "eclipse_dungeon:grapple_hello"

    /**
     * Leaving and resetting before each test gives every join a fresh retry schedule and an empty
     * sent log.
     */
    @BeforeEach
    fun fresh() {
        Host.start("target/test-run/JoinLeaveTest")
        Host.leave()
        StandinServer.reset()
    }

    /** Runs [block] and returns what the loggers wrote meanwhile (slf4j-simple writes to System.err). */
    private fun logOf(block: () -> Unit): String {
        val old = System.err
        val out = ByteArrayOutputStream()
        System.setErr(PrintStream(out, true))
        try { block() } finally { System.setErr(old) }
        return out.toString()
    }

    @Test
    fun `join sends the four handshakes and acks are logged as accepted or rejected`() {
        // All four channels are declared on join, so each handshake is sent at once, with no
        // retry.
        Host.join(raids, hud, cosmetics, grapple)
        assertEquals(listOf(RaidHandshake(4)), StandinServer.sentOn(raids).map { StandinServer.decode<RaidHandshake>(it) })
        assertEquals(listOf(HudHandshake(8)), StandinServer.sentOn(hud).map { StandinServer.decode<HudHandshake>(it) })
        // The cosmetics handshake is a single byte with the value 1. The grapple hello is only
        // counted.
        assertEquals(listOf(1), StandinServer.sentOn(cosmetics).map { it.bytes().single().toInt() })
        assertEquals(1, StandinServer.sentOn(grapple).size)

        val log = logOf {
            StandinServer.deliver(HandshakeAckPayload(true, "raids on"))
            StandinServer.deliver(HandshakeAckPayload(false, "raids off"))
            StandinServer.deliver(HudAck(true, "hud on"))
            StandinServer.deliver(HudAck(false, "hud off"))
            // Delivered acks are handled when ticks run, so the log is captured across these two
            // ticks.
            Host.tick(2)
        }
        assertTrue("acknowledged Eclipse Core Client! Raids enabled: raids on" in log, log)
        assertTrue("rejected Eclipse Core Client: raids off" in log, log)
        assertTrue("[BattleHud] Server acknowledged: hud on" in log, log)
        assertTrue("[BattleHud] Server rejected handshake: hud off" in log, log)
    }

    @Test
    fun `handshakes retry while the channel is missing - raids 3 times, cosmetics 5, battle hud never`() {
        // Retries run 10 ticks apart: declared at tick 35, after the raids' 3rd retry, before a 4th or the cosmetics' 4th.
        Host.join()
        // Tick 35 falls after the raids' third retry at 30 and before 40, when both the raids'
        // fourth attempt and the cosmetics' fourth retry would fall.
        Host.tick(35)
        assertTrue(StandinServer.sent.isEmpty())
        listOf(raids, hud, cosmetics).forEach(StandinServer::declare)
        Host.tick(40)
        assertEquals(0, StandinServer.sentOn(raids).size, "raids handshake gave up after 3 retries")
        assertEquals(0, StandinServer.sentOn(hud).size, "battle hud handshake does not retry")
        assertEquals(1, StandinServer.sentOn(cosmetics).size, "cosmetics handshake still retrying")

        // Declared between retries: the next raids retry sends it once.
        Host.leave(); StandinServer.reset()
        Host.join()
        // Declared at tick 15, between the retries at 10 and 20, so the retry at 20 sends the
        // raids handshake exactly once.
        Host.tick(15)
        StandinServer.declare(raids)
        Host.tick(40)
        assertEquals(listOf(RaidHandshake(4)), StandinServer.sentOn(raids).map { StandinServer.decode<RaidHandshake>(it) })
    }

    @Test
    fun `leave clears battle store, raid state and its pending retries, display names and cosmetics`() {
        Host.join()
        val player = UUID.randomUUID()
        val battleId = UUID.randomUUID()
        // A snapshot with a new battle id fills the battle store field.
        StandinServer.deliver(BattleSnapshotPayload(BattleSnapshot(battleId, 1, null, null, null, false, emptyList(), emptyList())))
        // No battle on the client yet: raid mode starts and a side-config retry is scheduled.
        StandinServer.deliver(RaidSideConfigPayload(battleId, listOf("p1"), listOf("p2")))
        StandinServer.deliver(DisplayNamePayload(player, "Ash"))
        StandinServer.deliver(CosmeticSyncPayload(player, mapOf(CosmeticSlot.HAT to "tophat")))
        Host.tick(2)
        // Two ticks let every delivered payload be handled before the state is checked.
        assertTrue(BattleInfoStore.field != null && EclipseCoreClient.isInRaidBattle && DisplayNameCache.has(player))
        assertEquals("tophat", CosmeticClientCache.getEquipped(player, CosmeticSlot.HAT))

        Host.leave()
        assertNull(BattleInfoStore.field)
        assertFalse(EclipseCoreClient.isInRaidBattle)
        assertNull(EclipseCoreClient.currentRaidBattleId)
        assertFalse(DisplayNameCache.has(player))
        assertTrue(CosmeticClientCache.getEquipped(player).isEmpty())
        // The cancelled side-config retry never turns raid mode back on.
        Host.tick(60)
        assertFalse(EclipseCoreClient.isInRaidBattle)
    }
}
