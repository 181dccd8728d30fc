/*
 * Checks the mixin listings against the source tree, then the plain methods the mixins call:
 * ClientScheduler, the raid respawn swap and GimmickTracker. start() clears CobblemonClient's
 * battle and the raid state, so each test begins with no battle and no pending tasks. The listing
 * test reads fabric.mod.json and each mixin config it names from src/main/resources. For each
 * mixin package it compares the listed names with the Java files, then loads every listed class
 * without initialising it.
 */
package com.selralor.raid

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.net.messages.client.battle.ActiveBattlePokemonDTO
import com.cobblemon.mod.common.net.messages.client.battle.BattleSwitchPokemonPacket
import com.google.gson.JsonParser
import standin.StandinBattles
import com.selralor.core.client.ClientScheduler
import com.selralor.core.client.EclipseCoreClient
import com.selralor.core.client.GimmickTracker
import com.selralor.core.client.RaidRespawnTileHelper
import com.selralor.core.client.RaidSideConfigPayload
import java.io.File
import java.util.UUID
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Mixins listed and loadable; their callees (scheduler move delay, respawn swap, gimmicks). */
class RaidMixinCalleesTest {
    @BeforeEach
    fun start() {
        Host.start("target/test-run/RaidMixinCalleesTest")
        Host.join()
        CobblemonClient.battle = null
        EclipseCoreClient.clearRaidState(true)
    }

    @Test
    fun `every mixin class is listed in its mixin config, which fabric mod json names, and loads`() {
        // The paths are relative to the working directory, so the test must run from the project
        // root.
        val mod = JsonParser.parseString(File("src/main/resources/fabric.mod.json").readText()).asJsonObject
        val configs = mod.getAsJsonArray("mixins").map { JsonParser.parseString(File("src/main/resources/${it.asString}").readText()).asJsonObject }
        for (pkg in listOf("com.selralor.battlehud.client.mixin", "com.selralor.core.client.mixin")) {
            val config = configs.single { it.get("package").asString == pkg }
            // The client and mixins arrays are both counted; a missing array adds nothing.
            val listed = listOf("client", "mixins").flatMap { config.getAsJsonArray(it)?.map { e -> e.asString } ?: emptyList() }
            // Each file in the package folder counts as one mixin, named by the text before its
            // first dot, so an unlisted file or a stale listing fails the sorted compare.
            val sources = File("src/main/java/" + pkg.replace('.', '/')).listFiles()!!.map { it.name.substringBefore('.') }
            assertEquals(sources.sorted(), listed.sorted(), pkg)
            // Class.forName with initialize false only loads each class.
            listed.forEach { Class.forName("$pkg.$it", false, javaClass.classLoader) }
        }
    }

    @Test
    fun `scheduler runs tasks after their delay and cancels by tag, default tag and all`() {
        val ran = mutableListOf<String>()
        // A delay of 0 still waits for the next tick rather than running during the call.
        ClientScheduler.schedule("a", 0) { ran += "a0" }
        assertTrue(ran.isEmpty())
        Host.tick(1)
        assertEquals(listOf("a0"), ran)

        // Timeline: a and b at 5, default at 3, default2 at 4. Cancelling a leaves b, and after 3
        // ticks default has run. Cancelling DEFAULT_TAG then drops default2, so 2 more ticks run
        // only b.
        ClientScheduler.schedule("a", 5) { ran += "a" }
        ClientScheduler.schedule("b", 5) { ran += "b" }
        ClientScheduler.schedule(3) { ran += "default" }
        ClientScheduler.schedule(4) { ran += "default2" }
        ClientScheduler.cancel("a")
        Host.tick(3)
        assertEquals(listOf("a0", "default"), ran)
        ClientScheduler.cancel(ClientScheduler.DEFAULT_TAG)
        Host.tick(2)
        assertEquals(listOf("a0", "default", "b"), ran)

        ClientScheduler.schedule("c", 1) { ran += "c" }
        // cancelAll drops c; the move task has not run one tick before moveSelectionDelayTicks,
        // leaving 3 entries, and runs on the tick after.
        ClientScheduler.cancelAll()
        ClientScheduler.scheduleWithMoveDelay { ran += "move" }
        Host.tick(ClientScheduler.moveSelectionDelayTicks - 1)
        assertEquals(3, ran.size)
        Host.tick(1)
        assertEquals("move", ran.last())

        // The battle end clears a pending move delay.
        ClientScheduler.scheduleWithMoveDelay { ran += "move2" }
        // clearRaidState without the flag still cancels the pending move task, so even one tick
        // past the delay ran keeps 4 entries.
        EclipseCoreClient.clearRaidState()
        Host.tick(ClientScheduler.moveSelectionDelayTicks + 1)
        assertEquals(4, ran.size)
    }

    @Test
    fun `respawn swap replaces only the same active pokemon in a raid, and gimmicks are tracked per battle`() {
        val battle = StandinBattles.battle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Charizard", ElementalTypes.FIRE), ActorType.NPC)
        val slot = battle.side1.actors[0].activePokemon[0]
        val old = slot.battlePokemon!!
        // Builds a switch packet for one position and uuid, with Pikachu at 35 of 35 HP.
        fun packet(pnx: String, uuid: UUID) = BattleSwitchPokemonPacket(pnx,
            ActiveBattlePokemonDTO(uuid, class_2561.method_43470("Pikachu"), PokemonProperties("pikachu", 50), emptySet(), 35f, 35f), true)

        // No raid config, a different uuid or an unknown position each return false and leave the
        // slot holding the same object.
        assertFalse(RaidRespawnTileHelper.handleRespawnSwap(packet("p1a", old.uuid)), "not a raid")
        StandinServer.deliver(RaidSideConfigPayload(battle.battleId, listOf("p1"), listOf("p2")))
        Host.tick(1)
        assertFalse(RaidRespawnTileHelper.handleRespawnSwap(packet("p1a", UUID.randomUUID())), "another pokemon")
        assertFalse(RaidRespawnTileHelper.handleRespawnSwap(packet("p9a", old.uuid)), "unknown position")
        assertSame(old, slot.battlePokemon)
        // Only position p1a with the same uuid replaces the slot with a new object that has the
        // packet's 35 HP and keeps the old actor.
        assertTrue(RaidRespawnTileHelper.handleRespawnSwap(packet("p1a", old.uuid)))
        val fresh = slot.battlePokemon!!
        assertNotSame(old, fresh)
        assertEquals(35f, fresh.hpValue)
        assertSame(old.actor, fresh.actor)

        // Gimmicks are keyed by battle id. getUsedGimmicks returns a snapshot, so marking mega
        // later leaves used unchanged. clearBattle empties one battle without touching another.
        val other = UUID.randomUUID()
        GimmickTracker.markGimmickUsed(battle.battleId, "tera")
        GimmickTracker.markGimmickUsed(other, "dynamax")
        val used = GimmickTracker.getUsedGimmicks(battle.battleId)
        GimmickTracker.markGimmickUsed(battle.battleId, "mega")
        assertEquals(setOf("tera"), used, "a snapshot")
        GimmickTracker.clearBattle(battle.battleId)
        assertTrue(GimmickTracker.getUsedGimmicks(battle.battleId).isEmpty())
        assertTrue(GimmickTracker.isGimmickUsed(other, "dynamax"))
    }
}
