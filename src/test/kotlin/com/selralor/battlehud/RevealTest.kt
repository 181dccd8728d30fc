/*
 * Drives one battle through reveal payloads of every kind and checks each place they surface: the
 * store's per-Pokémon lists, the toggled revealed panel, the ability popup, floating damage
 * numbers and the battle log. Each reveal is delivered like a server packet, and a tick lets the
 * client apply it before the HUD is rendered and its drawn strings are read back. Order matters
 * because damage is measured from the previous HP value of the same Pokémon, and the log ties
 * damage to the raw line and cause reveal that came before it. A payload for another battle id
 * then wipes all of it.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalTypes
import standin.StandinBattles
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleLogManager
import com.selralor.battlehud.client.hud.CustomBattleTileRenderer
import com.selralor.battlehud.net.BattleRevealPayload
import com.selralor.battlehud.net.RevealKind
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Reveals of each kind reach the store, the revealed panel, the ability popup, floating damage and the log. */
class RevealTest {
    @Test
    fun `move, ability, item, damage and cause reveals show, and a new battle id wipes them`() {
        Host.start("target/test-run/RevealTest")
        Host.join()
        // The battle info window stays off so tiles are drawn in the stock layout; it is switched
        // on only for the second placement check below.
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = false) }
        // Thunderbolt is registered so that the cause reveal "move:thunderbolt:<uuid>" names a
        // known move.
        Moves.register(MoveTemplate("thunderbolt", ElementalTypes.ELECTRIC, displayName = class_2561.method_43470("Thunderbolt")))
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Onix", ElementalTypes.ROCK, ElementalTypes.GROUND))
        val pika = b.side1.activeClientBattlePokemon[0].battlePokemon!!.uuid
        val onix = b.side2.activeClientBattlePokemon[0].battlePokemon!!.uuid
        // Local helper: the position id is "p2a" for Onix and "p1a" for anyone else, a random UUID
        // included, and the kind travels as its numeric id.
        fun reveal(kind: RevealKind, value: String, who: UUID = onix, battle: UUID = b.battleId) =
            StandinServer.deliver(BattleRevealPayload(battle, if (who == onix) "p2a" else "p1a", who, kind.id, value))

        // Rockslide is revealed twice, so the store must list it once but count two uses.
        reveal(RevealKind.MOVE, "rockslide"); reveal(RevealKind.MOVE, "rockslide"); reveal(RevealKind.MOVE, "screech")
        reveal(RevealKind.ABILITY, "sturdy")
        reveal(RevealKind.ITEM, "leftovers")
        reveal(RevealKind.DAMAGE, "100/100")                         // the first HP value is only a baseline
        BattleLogManager.ingestRaw("Pikachu used Thunderbolt!")
        // The cause names the move and its user's UUID; with the raw log line before it, the next
        // damage on Onix is logged as Thunderbolt's result.
        reveal(RevealKind.CAUSE, "move:thunderbolt:$pika")
        reveal(RevealKind.DAMAGE, "60/100")                          // 1.0f - 0.6f is 0.39999998: still 40%
        // Pikachu gets its own 100 baseline, then drops to 50, which gives the -50% floating
        // number.
        reveal(RevealKind.DAMAGE, "100/100", pika); reveal(RevealKind.DAMAGE, "50/100", pika)
        reveal(RevealKind.DAMAGE, "80/100", pika)                    // a heal: logged, no floating number
        StandinServer.deliver(BattleRevealPayload(b.battleId, "p2a", onix, 9, "ignored"))  // unknown kind
        // The revealed panel stays hidden until its key is pressed, and the tick processes the
        // press.
        Host.press("key.eclipse_battle_hud.toggle_panel")
        Host.tick(1)

        assertEquals(listOf("rockslide", "screech"), BattleInfoStore.revealedMovesFor(onix))
        assertEquals(2, BattleInfoStore.moveUsageFor(onix, "rockslide"))
        // 100 to 60 out of 100 is 0.4 taken, compared within float rounding.
        assertEquals(0.4f, BattleInfoStore.damageTakenFor(onix), 1e-6f)
        val texts = Host.renderHud().standinStrings.map { it.text() }
        // The separate "Ability" and "Sturdy" strings come from the ability popup; "Ability:
        // Sturdy" is the panel row.
        for (t in listOf("Revealed Info", "Ability: Sturdy", "Item: Leftovers", "Took: 40%", "Rockslide", "Screech", "-40%", "-50%", "Ability", "Sturdy"))
            assertTrue(t in texts, "$t in $texts")
        // The heal from 50 to 80 must not be drawn as "-30%".
        assertFalse("-30%" in texts, texts.toString())
        val log = BattleLogManager.all().map { it.text }
        // The 30-point heal still reaches the log even though no floating number is drawn.
        assertTrue("Pikachu used Thunderbolt! → Onix took 40 (40%)" in log && log.any { "healed 30 (30%)" in it }, log.toString())

        // Each floating number stays on screen, on its tile's inner side, in the stock layout (tiles where Cobblemon's overlay puts
        // them) and in the battle windows, which the drawTile mixin's callee places at the screen edges.
        val width = class_310.method_1551().method_22683().method_4486()
        // Renders and expects exactly the two damage numbers, each lying wholly within the screen
        // width.
        fun onScreen() = Host.renderHud().standinStrings.filter { it.text() == "-40%" || it.text() == "-50%" }.also { drawn ->
            assertEquals(2, drawn.size)
            for (s in drawn) assertTrue(s.x() >= 0 && s.x() + class_310.method_1551().field_1772.method_1727(s.text()) <= width, "$s on a $width-wide screen")
        }
        // The displacements push Pikachu's tile to the left edge and Onix's tile to the right
        // edge, where a number drawn on the outer side would leave the screen.
        b.side1.activeClientBattlePokemon[0].xDisplacement = 12f
        b.side2.activeClientBattlePokemon[0].xDisplacement = width - 12f - 140f
        onScreen()
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = true) }
        // With the window on, each tile is drawn through CustomBattleTileRenderer so the second
        // check sees the window placement.
        CustomBattleTileRenderer.draw(class_332(), 0f, b.side1.activeClientBattlePokemon[0], true, 0, false)
        CustomBattleTileRenderer.draw(class_332(), 0f, b.side2.activeClientBattlePokemon[0], false, 0, false)
        onScreen()
        // The window is switched off again so the later renders use the stock layout.
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = false) }

        // Any payload of another battle clears everything the old one revealed.
        reveal(RevealKind.ITEM, "choicescarf", UUID.randomUUID(), UUID.randomUUID())
        Host.tick(1)
        assertTrue(BattleInfoStore.revealedMovesFor(onix).isEmpty())
        assertEquals(null, BattleInfoStore.abilityFor(onix))
        assertEquals(0f, BattleInfoStore.damageTakenFor(onix))
        val after = Host.renderHud().standinStrings.map { it.text() }
        // "Ability: ?" shows that the panel is still drawn, now with nothing known.
        assertTrue("Ability: ?" in after && "-40%" !in after && "Sturdy" !in after, after.toString())
        assertFalse("Took: 40%" in after)
    }
}
