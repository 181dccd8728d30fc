/*
 * Draws the player's own battle window with CustomBattleTileRenderer.draw and reads back the drawn
 * strings and their colours. drawOwn builds a fresh battle each call, puts a level-50 Pikachu in
 * party slot 0 under the battler's uuid, delivers a snapshot that may carry a room field effect,
 * and ticks once before drawing. plate returns the string drawn right after the "SPE." label with
 * its colour, or null when that string doesn't start with a digit.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.FieldEffect
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleWindowState
import com.selralor.battlehud.client.hud.CustomBattleTileRenderer
import com.selralor.battlehud.net.BattleSnapshotPayload
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** CustomBattleTileRenderer.draw, the callee of the BattleOverlay.drawTile mixin, and its speed plate. */
class BattleTileTest {
    /**
     * JUnit makes a new instance for each test method, so this start and join run before every
     * test, both with the same directory.
     */
    init {
        Host.start("target/test-run/BattleTileTest")
        Host.join()
    }

    /** Pikachu (base Speed 90, in the player's party: exactly 95 at Lv 50) against a wild [foe]; draws the own window. */
    private fun drawOwn(foe: String, foeSpeed: Int, room: String? = null): class_332 {
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC, speed = 90),
            StandinBattles.species(foe, ElementalTypes.ROCK, speed = foeSpeed))
        val own = b.side1.activeClientBattlePokemon[0]
        // Using the battler's uuid lets the party member supply the exact Speed of 95 that the
        // assertions expect.
        CobblemonClient.storage.party.slots[0] = Pokemon(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), 50, own.battlePokemon!!.uuid)
        // A room name becomes a FieldEffect in the snapshot; with null no such effect is sent.
        StandinServer.deliver(BattleSnapshotPayload(BattleSnapshot(b.battleId, 1, null, null, room?.let { FieldEffect(it, 1, 5) },
            false, emptyList(), emptyList())))
        Host.tick(1)
        return class_332().also { CustomBattleTileRenderer.draw(it, 0f, own, true, 0, false) }
    }

    private fun plate(ctx: class_332) = ctx.standinStrings.map { it.text() to it.color() }
        .dropWhile { it.first != "SPE." }.getOrNull(1)?.takeIf { it.first[0].isDigit() }

    @Test
    fun `window shows name, level, HP and speed, and its arrow collapses and expands the stat panel`() {
        var texts = drawOwn("Onix", 20).standinStrings.map { it.text() }
        for (t in listOf("Pikachu", "Lv. 50", "100%", "SPE.", "95", "Atk.")) assertTrue(t in texts, "$t in $texts")
        // Scans a 201x121 grid for the first point over the p1a arrow; a click 100 px to its right
        // must return false, while clicks on it return true.
        val hit = (0..200).flatMap { x -> (0..120).map { y -> x to y } }.first { BattleWindowState.isOverArrow("p1a", it.first, it.second) }
        assertFalse(BattleWindowState.handleClick(hit.first + 100, hit.second))
        assertTrue(BattleWindowState.handleClick(hit.first, hit.second))
        texts = drawOwn("Onix", 20).standinStrings.map { it.text() }
        // After the first click the "Atk." stat line is gone; the second click brings it back.
        assertFalse("Atk." in texts, texts.toString())
        assertTrue(BattleWindowState.handleClick(hit.first, hit.second))
        assertTrue("Atk." in drawOwn("Onix", 20).standinStrings.map { it.text() })
    }

    @Test
    fun `speed plate for a faster, a slower and an unknown foe, flipped under Trick Room`() {
        val dim = BattleHudClientConfigs.theme().dim
        // The comments give the foe's possible Speed range: 95 above all of it, below all of it,
        // and inside it each give their own colour, the last being the theme's dim colour.
        assertEquals("95" to 0xFF7BC04F.toInt(), plate(drawOwn("Slowfoe", 20)))          // foe 22-79
        assertEquals("95" to 0xFFE08484.toInt(), plate(drawOwn("Fastfoe", 150)))         // foe 139-182
        assertEquals("95" to dim, plate(drawOwn("Evenfoe", 90)))                           // foe 85-156 overlaps
        // Trick Room turns the slower foe's colour into the one the faster foe gets.
        assertEquals("95" to 0xFFE08484.toInt(), plate(drawOwn("Slowfoe", 20, "trickroom")))
        // A foe whose Speed can't be worked out: the plate shows only its label.
        assertEquals(null, plate(drawOwn("Nospeed", 0)))
        assertTrue("SPE." in drawOwn("Nospeed", 0).standinStrings.map { it.text() })
    }
}
