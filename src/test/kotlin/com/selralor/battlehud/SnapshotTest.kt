/*
 * Sends battle snapshots through the payload codec and checks both what the HUD draws and what
 * BattleInfoStore keeps. The first test covers field, side and tile rows and their placement by
 * side, then shows that a truncated buffer leaves the last snapshot in place. The second covers
 * the decoder's cap on each list: entries past a cap are still read and then dropped, so later
 * fields stay aligned in the byte stream.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import standin.StandinBattles
import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.FieldEffect
import com.selralor.battlehud.api.HazardEffect
import com.selralor.battlehud.api.SideFieldState
import com.selralor.battlehud.api.StatStage
import com.selralor.battlehud.api.TileState
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.net.BattleHudChannels
import com.selralor.battlehud.net.BattleSnapshotPayload
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** The server's snapshot reaches the HUD frame; list caps keep the buffer aligned; corrupt bytes are ignored. */
class SnapshotTest {
    /**
     * JUnit creates a new instance for each test method, so this setup runs before each test.
     */
    init {
        Host.start("target/test-run/SnapshotTest")
        Host.join()
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = false) }
    }

    @Test
    fun `snapshot shows weather, screen, hazard, stat stages and volatiles, and a corrupt buffer is ignored`() {
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Onix", ElementalTypes.ROCK, ElementalTypes.GROUND))
        val own = b.side1.activeClientBattlePokemon[0].battlePokemon!!
        val foe = b.side2.activeClientBattlePokemon[0].battlePokemon!!
        // Turn 3 with rain, Reflect on the player's side, Stealth Rock on the foe's side, a +2
        // attack stage on Pikachu, and a −1 speed stage plus three volatiles on Onix.
        val snap = BattleSnapshot(b.battleId, 3, FieldEffect("raindance", 1, 5), null, null, false,
            listOf(SideFieldState(listOf("p1"), listOf(FieldEffect("reflect", 1, 5)), emptyList(), null),
                SideFieldState(listOf("p2"), emptyList(), listOf(HazardEffect("stealthrock", 1, 1)), null)),
            listOf(TileState("p1a", own.uuid, listOf(StatStage("atk", 2)), emptyList()),
                TileState("p2a", foe.uuid, listOf(StatStage("spe", -1)), listOf("confusion", "roost", "transform"))))
        assertTrue(StandinServer.deliver(BattleSnapshotPayload(snap)))
        Host.tick(1)
        val ctx = Host.renderHud()
        val texts = ctx.standinStrings.map { it.text() }
        for (t in listOf("Turn 3", "Rain 4", "Reflect 4", "Stealth Rock", "+2", "-1", "Roost")) assertTrue(t in texts, "$t in $texts")
        // Transform is among the volatiles but is not drawn.
        assertFalse("Transform" in texts, "transform is redundant")
        // Confusion becomes the single item icon, while Roost appears as text.
        assertEquals(1, ctx.standinItems.size, "confusion is drawn as its item icon")
        // The reflect row sits on the player's (left) half, the hazard on the foe's (right) half.
        val half = ctx.standinImage().width / 2
        assertTrue(ctx.standinStrings.first { it.text() == "Reflect 4" }.x() < half)
        assertTrue(ctx.standinStrings.first { it.text() == "Stealth Rock" }.x() > half)

        // A truncated buffer decodes to a null snapshot, which leaves the shown state alone.
        val bytes = StandinServer.encode(BattleSnapshotPayload(snap.copy(turn = 9)))
        // Dropping the last five bytes cuts the buffer short, yet the delivery itself is still
        // reported as accepted.
        assertTrue(StandinServer.deliver(BattleHudChannels.SNAPSHOT_ID, bytes.copyOf(bytes.size - 5)))
        Host.tick(1)
        // The store still holds turn 3, and the render below still shows it.
        assertEquals(3, BattleInfoStore.field!!.turn)
        assertTrue("Turn 3" in Host.renderHud().standinStrings.map { it.text() })
    }

    @Test
    fun `over-long lists are capped while every declared entry is still read`() {
        val id = UUID.randomUUID()
        fun f(i: Int) = FieldEffect("screen$i", 1, 5)
        // Each side declares 10 actors, 20 screens and 10 hazards, then a tailwind; the tailwind
        // sits after the lists, so it is only right if every entry before it was read.
        val side = SideFieldState((1..10).map { "p$it" }, (1..20).map(::f),
            (1..10).map { HazardEffect("spikes", it, 1) }, FieldEffect("tailwind", 1, 4))
        // 18 tiles, each with 20 stat stages and 40 volatiles, all beyond their caps.
        val tiles = (1..18).map { n ->
            TileState("p${n}a", UUID.randomUUID(), (1..20).map { StatStage("s$it", it - 10) }, (1..40).map { "v$it" })
        }
        // Six copies of the side are sent, together with trick room and the boolean set.
        StandinServer.deliver(BattleSnapshotPayload(BattleSnapshot(id, 1, null, null, FieldEffect("trickroom", 1, 5), true,
            List(6) { side }, tiles)))
        Host.tick(1)
        val got = BattleInfoStore.field!!
        // The caps give 6 sides to 4, 10 actors to 8, 20 screens to 16, 10 hazards to 8 and 18
        // tiles to 16.
        assertEquals(listOf(4, 8, 16, 8, 16), listOf(got.sides.size, got.sides[0].actorShowdownIds.size,
            got.sides[0].screens.size, got.sides[0].hazards.size, got.tiles.size))
        // The fourth kept side's tailwind still decodes after its capped lists.
        assertEquals(FieldEffect("tailwind", 1, 4), got.sides[3].tailwind)
        // The tiles after the dropped sides still decode in place: names, stages and volatiles line up.
        assertEquals(tiles.take(16).map { it.pnx }, got.tiles.map { it.pnx })
        // The 16th tile keeps the first 16 of its 20 stages.
        assertEquals(tiles[15].statStages.take(16), BattleInfoStore.statStagesFor("p16a"))
        // It also keeps the first 32 of its 40 volatiles.
        assertEquals((1..32).map { "v$it" }, BattleInfoStore.volatilesFor("p16a"))
        // The 17th tile was past the cap, so nothing is stored for it.
        assertTrue(BattleInfoStore.volatilesFor("p17a").isEmpty())
    }
}
