package com.selralor.battlehud

import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.Moves
import com.cobblemon.mod.common.api.types.ElementalTypes
import standin.StandinBattles
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleLogManager
import com.selralor.battlehud.net.BattleRevealPayload
import com.selralor.battlehud.net.RevealKind
import java.util.UUID
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** J4: reveals of each kind reach the store, the revealed panel, the ability popup, floating damage and the log. */
class RevealTest {
    @Test
    fun `move, ability, item, damage and cause reveals show, and a new battle id wipes them`() {
        Host.start("target/test-run/RevealTest")
        Host.join()
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = false) }
        Moves.register(MoveTemplate("thunderbolt", ElementalTypes.ELECTRIC, displayName = class_2561.method_43470("Thunderbolt")))
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Onix", ElementalTypes.ROCK, ElementalTypes.GROUND))
        val pika = b.side1.activeClientBattlePokemon[0].battlePokemon!!.uuid
        val onix = b.side2.activeClientBattlePokemon[0].battlePokemon!!.uuid
        fun reveal(kind: RevealKind, value: String, who: UUID = onix, battle: UUID = b.battleId) =
            StandinServer.deliver(BattleRevealPayload(battle, if (who == onix) "p2a" else "p1a", who, kind.id, value))

        reveal(RevealKind.MOVE, "rockslide"); reveal(RevealKind.MOVE, "rockslide"); reveal(RevealKind.MOVE, "screech")
        reveal(RevealKind.ABILITY, "sturdy")
        reveal(RevealKind.ITEM, "leftovers")
        reveal(RevealKind.DAMAGE, "120/120")                         // the first HP value is only a baseline
        BattleLogManager.ingestRaw("Pikachu used Thunderbolt!")
        reveal(RevealKind.CAUSE, "move:thunderbolt:$pika")
        reveal(RevealKind.DAMAGE, "90/120")
        StandinServer.deliver(BattleRevealPayload(b.battleId, "p2a", onix, 9, "ignored"))  // unknown kind
        Host.press("key.eclipse_battle_hud.toggle_panel")
        Host.tick(1)

        assertEquals(listOf("rockslide", "screech"), BattleInfoStore.revealedMovesFor(onix))
        assertEquals(2, BattleInfoStore.moveUsageFor(onix, "rockslide"))
        assertEquals(0.25f, BattleInfoStore.damageTakenFor(onix), 1e-6f)
        val texts = Host.renderHud().standinStrings.map { it.text() }
        for (t in listOf("Revealed Info", "Ability: Sturdy", "Item: Leftovers", "Took: 25%", "Rockslide", "Screech", "-25%", "Ability", "Sturdy"))
            assertTrue(t in texts, "$t in $texts")
        assertTrue(BattleLogManager.all().any { it.text == "Pikachu used Thunderbolt! → Onix took 30 (25%)" },
            BattleLogManager.all().map { it.text }.toString())

        // Any payload of another battle clears everything the old one revealed.
        reveal(RevealKind.ITEM, "choicescarf", UUID.randomUUID(), UUID.randomUUID())
        Host.tick(1)
        assertTrue(BattleInfoStore.revealedMovesFor(onix).isEmpty())
        assertEquals(null, BattleInfoStore.abilityFor(onix))
        assertEquals(0f, BattleInfoStore.damageTakenFor(onix))
        val after = Host.renderHud().standinStrings.map { it.text() }
        assertTrue("Ability: ?" in after && "-25%" !in after && "Sturdy" !in after, after.toString())
        assertFalse("Took: 25%" in after)
    }
}
