/*
 * Drives the client side of the mod through the standin host, then reads EclipseCoreClient,
 * RaidBossTracker, RaidEventStore and the list of playing sounds. Packets go in through
 * StandinServer.deliver, and time passes only through Host.tick. The timings checked are the
 * 10-tick music delay, the 20-tick side-config retry with its 20 tries, and the 200-tick delay
 * before bosses are dropped after a battle ends. Before each test no Cobblemon battle is open and
 * all raid state, bosses included, is wiped.
 */
package com.selralor.raid

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import standin.StandinBattles
import com.selralor.battlehud.client.hud.RaidEventStore
import com.selralor.core.client.EclipseCoreClient
import com.selralor.core.client.RaidBossNPCPayload
import com.selralor.core.client.RaidBossTracker
import com.selralor.core.client.RaidSideConfigPayload
import com.selralor.core.client.RaidUiEventPayload
import java.util.UUID
import net.minecraft.class_124
import net.minecraft.class_310
import net.minecraft.class_5250
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Raid side config, raid boss NPC, /raidmusic, and clearRaidState at the battle end, with its delayed boss clear. */
class RaidStateTest {
    /**
     * A getter, so the sound list is looked up again on every use rather than kept from the first
     * one.
     */
    private val sounds get() = class_310.method_1551().method_1483()

    @BeforeEach
    fun reset() {
        Host.start("target/test-run/RaidStateTest")
        Host.join()
        CobblemonClient.battle = null
        // The true flag also drops raid bosses at once. Without it they would stay for 200 ticks,
        // as the last test shows.
        EclipseCoreClient.clearRaidState(true)
        Host.tick(1)
    }

    @Test
    fun `side config without a battle starts music, retries every 20 ticks and gives up after 20 tries`() {
        val id = UUID.randomUUID()
        // No Cobblemon battle is open, so the config has no sides to apply to and the client keeps
        // retrying. The raid flag and battle id are set anyway.
        StandinServer.deliver(RaidSideConfigPayload(id, listOf("p1"), listOf("p2")))
        // 12 ticks clear the 10-tick music delay with two to spare.
        Host.tick(12)
        assertTrue(EclipseCoreClient.isInRaidBattle)
        assertEquals(id, EclipseCoreClient.currentRaidBattleId)
        assertEquals(1, sounds.standinPlaying.size, "raid music starts 10 ticks after the packet")
        // With the 12 earlier ticks the clock is at 392, still short of the last try.
        Host.tick(380) // attempt 19 ran at tick 380; attempt 20 is due at tick 400
        assertTrue(EclipseCoreClient.isInRaidBattle)
        // The clock is now at 422, past the 20th try. The client gives up, ends the raid, forgets
        // the battle id and stops the music.
        Host.tick(30)
        assertFalse(EclipseCoreClient.isInRaidBattle)
        assertNull(EclipseCoreClient.currentRaidBattleId)
        assertTrue(sounds.standinPlaying.isEmpty())
    }

    @Test
    fun `side config rebuilds the sides - allies on side1, boss and unknown actors on side2`() {
        val own = StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC)
        val boss = StandinBattles.species("Charizard", ElementalTypes.FIRE, ElementalTypes.FLYING)
        val battle = StandinBattles.battle(own, boss, ActorType.NPC)
        // p3 sits on side2 but will be named an ally. p4 sits on side1 and is named in neither
        // list.
        val ally = StandinBattles.actor(battle.side2, "p3", "Ally", ActorType.PLAYER, own)
        StandinBattles.actor(battle.side1, "p4", "Stranger", ActorType.PLAYER, own)
        // After the config p3 joins side1. p4, not being an ally, goes to side2 ahead of p2. p1
        // and p2 come from battle() itself.
        StandinServer.deliver(RaidSideConfigPayload(battle.battleId, listOf("p1", "p3"), listOf("p2")))
        Host.tick(1)
        assertEquals(listOf("p1", "p3"), battle.side1.actors.map { it.showdownId })
        assertEquals(listOf("p4", "p2"), battle.side2.actors.map { it.showdownId })
        // The actor's own side reference follows the move, not just the side lists.
        assertSame(battle.side1, ally.side)
        assertTrue(EclipseCoreClient.isInRaidBattle)
        assertEquals(battle.battleId, EclipseCoreClient.currentRaidBattleId)
    }

    @Test
    fun `raidmusic toggles the music with red disabled and green enabled`() {
        val battle = StandinBattles.battle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Charizard", ElementalTypes.FIRE), ActorType.NPC)
        StandinServer.deliver(RaidSideConfigPayload(battle.battleId, listOf("p1"), listOf("p2")))
        Host.tick(12)
        assertEquals(1, sounds.standinPlaying.size)

        // The whole text of the last chat line is compared. Its single sibling is the coloured
        // word whose style colour is read.
        fun answer(): Pair<String, Int?> {
            val last = class_310.method_1551().standinChat.last() as class_5250
            val word = last.standinSiblings().single() as class_5250
            return last.string to word.standinStyle().standinColor()
        }
        // Disabling stops the music with no tick needed. The expected colours are class_124
        // field_1061, then field_1060, through method_532.
        Host.type("/raidmusic")
        assertEquals("Raid battle music disabled" to class_124.field_1061.method_532(), answer())
        assertTrue(sounds.standinPlaying.isEmpty())
        Host.type("/raidmusic")
        assertEquals("Raid battle music enabled" to class_124.field_1060.method_532(), answer())
        // Re-enabling waits the same 10-tick delay as a new raid, so 11 ticks are given.
        Host.tick(11)
        assertEquals(1, sounds.standinPlaying.size, "enabling during a raid starts the music again")
    }

    @Test
    fun `boss npc register and unregister, and the battle-end clear ends the raid and keeps bosses for 200 ticks`() {
        val b1 = UUID.randomUUID()
        val b2 = UUID.randomUUID()
        StandinServer.deliver(RaidBossNPCPayload(b1, 42, true))
        // A second register for the same battle replaces its entity, so each battle holds one boss
        // entity.
        StandinServer.deliver(RaidBossNPCPayload(b1, 43, true))
        Host.tick(1)
        assertFalse(RaidBossTracker.isRaidBossNPC(42), "re-registering a battle drops its old entity")
        assertTrue(RaidBossTracker.isRaidBossNPC(43))
        // The entity 0 sent with the unregister plays no part: b1's entry goes, and entity 43 with
        // it.
        StandinServer.deliver(RaidBossNPCPayload(b1, 0, false))
        Host.tick(1)
        assertFalse(RaidBossTracker.isRaidBossNPC(43))
        // One boss entity in two battles stays a boss until both are unregistered.
        StandinServer.deliver(RaidBossNPCPayload(b1, 50, true))
        StandinServer.deliver(RaidBossNPCPayload(b2, 50, true))
        StandinServer.deliver(RaidBossNPCPayload(b1, 0, false))
        Host.tick(1)
        assertTrue(RaidBossTracker.isRaidBossNPC(50))
        StandinServer.deliver(RaidBossNPCPayload(b2, 0, false))
        Host.tick(1)
        assertFalse(RaidBossTracker.isRaidBossNPC(50))

        // A full raid on b1 (a boss, the sides and a shield event), then 12 ticks so the music has
        // started.
        StandinServer.deliver(RaidBossNPCPayload(b1, 42, true))
        StandinServer.deliver(RaidSideConfigPayload(b1, listOf("p1"), listOf("p2")))
        StandinServer.deliver(RaidUiEventPayload(b1, "SHIELD_ACTIVATED", listOf("b", "p2a", "50")))
        Host.tick(12)
        assertTrue(EclipseCoreClient.isInRaidBattle && RaidEventStore.shieldActive)
        assertEquals(1, sounds.standinPlaying.size)
        // What CobblemonClientMixin does at the tail of endBattle: flags, music, events and the pending side-config retry go.
        CobblemonClient.endBattle()
        // No argument here, unlike in reset, so bosses stay for the delay while all else goes at
        // once.
        EclipseCoreClient.clearRaidState()
        assertFalse(EclipseCoreClient.isInRaidBattle || RaidEventStore.shieldActive)
        assertTrue(sounds.standinPlaying.isEmpty())
        // Five 20-tick retry slots pass without the raid coming back, and boss 42 is still inside
        // its 200 ticks.
        Host.tick(100)
        assertFalse(EclipseCoreClient.isInRaidBattle, "the retry for the ended battle was cancelled")
        assertTrue(RaidBossTracker.isRaidBossNPC(42))
        // Registered 100 ticks after the clear. 110 more ticks make 210, past the delay, which
        // removes only the bosses present at the clear.
        StandinServer.deliver(RaidBossNPCPayload(b2, 77, true))
        Host.tick(110)
        assertFalse(RaidBossTracker.isRaidBossNPC(42))
        assertTrue(RaidBossTracker.isRaidBossNPC(77), "a boss registered during the delay is kept")
        // The immediate clear drops every boss, including those the delayed clear spared.
        EclipseCoreClient.clearRaidState(true)
        assertFalse(RaidBossTracker.isRaidBossNPC(77))
    }
}
