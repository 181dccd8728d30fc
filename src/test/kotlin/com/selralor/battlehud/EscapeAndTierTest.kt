/*
 * Covers BattleHudInstantEscape.tryEscape, which answers the player's pending battle requests, and
 * the tier icons drawn for radiant and astral Pokemon on the party HUD, the PC preview and the
 * Summary screen. withRequests gives a battle n copies of a request for the first own active
 * Pokemon and sets mustChoose, the state tryEscape reads; standinSubmitted then shows what was
 * sent. pika is a getter, so each use calls StandinBattles.species again.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.battles.ForfeitActionResponse
import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.summary.Summary
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.battlehud.client.hud.BattleHudInstantEscape
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

class EscapeAndTierTest {
    init { Host.start("target/test-run/EscapeAndTierTest") }
    private val client = class_310.method_1551()
    private val pika get() = StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC)

    /** The server asks the player for [n] choices (one per own active slot in a real double battle). */
    private fun withRequests(b: ClientBattle, n: Int) = b.also {
        it.pendingActionRequests = List(n) { _ -> SingleActionRequest(b.side1.actors[0].activePokemon[0]) }
        it.mustChoose = true
    }

    @Test
    fun `instant escape forfeits a wild battle, passes the rest, and leaves a trainer battle alone`() {
        // ActorType.NPC makes the opponent a trainer: tryEscape returns false, sends nothing and
        // leaves mustChoose set.
        val trainer = withRequests(StandinBattles.playerBattle(pika, StandinBattles.species("Onix", ElementalTypes.ROCK), ActorType.NPC), 1)
        assertFalse(BattleHudInstantEscape.tryEscape())
        assertTrue(trainer.standinSubmitted.isEmpty() && trainer.mustChoose)

        val wild = withRequests(StandinBattles.playerBattle(pika, StandinBattles.species("Rattata", ElementalTypes.NORMAL)), 2)
        assertTrue(BattleHudInstantEscape.tryEscape())
        // Two requests produce one submission: a forfeit for the first and the PassActionResponse
        // object itself for the second.
        val sent = wild.standinSubmitted.single()
        assertTrue(sent[0] is ForfeitActionResponse && sent[1] === PassActionResponse, sent.toString())
        assertFalse(wild.mustChoose)
        // mustChoose is now false, so a second call has nothing to answer and returns false.
        assertFalse(BattleHudInstantEscape.tryEscape()) // nothing left to answer
    }

    @Test
    fun `tier badges on the party HUD, the PC preview and the Summary screen`() {
        // No client battle is set, so the party HUD draws outside a battle.
        CobblemonClient.battle = null
        val radiant = Pokemon(pika, 30).apply { aspects = setOf("radiant") }
        val astral = Pokemon(pika, 30).apply { aspects = setOf("astral", "radiant") }
        CobblemonClient.storage.party.slots[0] = radiant
        CobblemonClient.storage.party.slots[1] = Pokemon(pika, 30)
        CobblemonClient.storage.party.slots[2] = astral
        fun icons(ctx: class_332) = ctx.standinTextures.map { it.texture().method_12832() }.filter { it.endsWith("_icon.png") }
        // Slot 1 has no tier and draws nothing; slot 2 carries both aspects but draws only the
        // astral icon, so astral wins over radiant.
        assertEquals(listOf("textures/gui/radiant_icon.png", "textures/gui/astral_icon.png"), icons(Host.renderHud()))

        val pc = PCGUI(ClientPC()); client.method_1507(pc); pc.standinPreview(astral)
        val pcFrame = class_332().also { pc.standinRender(it, 0, 0, 0f) }
        // the preview portrait sits at (62, 28) in the centred 349x205 PC backdrop
        assertTrue(pcFrame.standinTextures.any { it.texture().method_12832() == "textures/gui/astral_icon.png" && it.x1() == 367 && it.y1() == 195 })

        val summary = Summary(radiant); client.method_1507(summary)
        val ctx = class_332().also { summary.standinRender(it, 0, 0, 0f) }
        // The Summary screen draws only the icon of the Pokemon it shows, plus a "Tera" label.
        assertEquals(listOf("textures/gui/radiant_icon.png"), icons(ctx))
        assertTrue(ctx.standinStrings.any { it.text() == "Tera" })
        // Passing null to method_1507 undoes the Summary set above, so later tests start without
        // it.
        client.method_1507(null)
    }
}
