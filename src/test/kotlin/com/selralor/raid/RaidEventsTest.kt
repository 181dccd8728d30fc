/*
 * Delivers RaidUiEventPayloads for a built battle and checks both RaidEventStore and the rendered
 * HUD strings. Before each test, raid() clears raid state, builds a player battle and stores the
 * uuid of the player's active pokemon. It then delivers a side config that assigns p1 and p2 to
 * the two raid sides, which the later events rely on. The cheer test attaches a pending action
 * request to a BattleGUI and adds the cheer tile. It then clicks through to a choice and delivers
 * a rejected ack to see the request reopened.
 */
package com.selralor.raid

import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.battles.PassActionResponse
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleGeneralActionSelection
import standin.StandinBattles
import com.selralor.battlehud.client.hud.RaidEventStore
import com.selralor.core.client.EclipseCoreClient
import com.selralor.core.client.RaidCheerAckPayload
import com.selralor.core.client.RaidCheerChoicePayload
import com.selralor.core.client.RaidCheerSelection
import com.selralor.core.client.RaidCheerUi
import com.selralor.core.client.RaidSideConfigPayload
import com.selralor.core.client.RaidUiEventPayload
import java.util.UUID
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** Raid UI events, and the cheer tile, cheer choice and rejected cheer ack. */
class RaidEventsTest {
    private lateinit var battle: ClientBattle
    private lateinit var ownMon: UUID

    @BeforeEach
    fun raid() {
        Host.start("target/test-run/RaidEventsTest")
        Host.join("eclipse_raids:cheer_choice")
        // RaidEventStore is a single object shared across tests, so each test starts from cleared
        // raid state.
        EclipseCoreClient.clearRaidState(true)
        battle = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Charizard", ElementalTypes.FIRE), ActorType.NPC)
        // This uuid is the target of the tera, faint, respawn and cheer events below.
        ownMon = battle.side1.actors[0].activePokemon[0].battlePokemon!!.uuid
        StandinServer.deliver(RaidSideConfigPayload(battle.battleId, listOf("p1"), listOf("p2")))
        Host.tick(1)
    }

    /**
     * Delivers one event for this battle and ticks once, so the client has handled it before the
     * next assertion.
     */
    private fun event(type: String, vararg args: String) {
        StandinServer.deliver(RaidUiEventPayload(battle.battleId, type, args.toList()))
        Host.tick(1)
    }

    private fun drawn() = Host.renderHud().standinStrings.map { it.text }

    @Test
    fun `shield, tera charge and respawn events reach the store, banners, shield bar, chips and log`() {
        // The shield starts with 120 HP, drawn as 100%.
        event("SHIELD_ACTIVATED", "boss", "p2a", "120")
        assertTrue(RaidEventStore.shieldActive)
        var hud = drawn()
        assertTrue("⛊ BOSS SHIELD ACTIVE ⛊" in hud, hud.toString())
        assertTrue("⛊ 100% — TERA TO BREAK" in hud, hud.toString())

        event("SHIELD_HIT", "boss", "p2a", "30")
        // A hit carries the shield's remaining HP: 30 of 120 is 25%, and the unparsable "oops"
        // leaves it at 30.
        event("SHIELD_HIT", "boss", "p2a", "oops") // a bad number keeps the HP
        // A charge of 130 shows TERA READY, and a faint with 2 shows Back in 2 turns.
        event("TERA_CHARGE", ownMon.toString(), "130")
        event("PLAYER_FAINTED", ownMon.toString(), "2")
        hud = drawn()
        assertTrue("⛊ 25% — TERA TO BREAK" in hud, hud.toString())
        assertTrue(hud.any { it.contains("TERA READY") }, hud.toString())
        assertTrue(hud.any { it.contains("Back in 2 turns") }, hud.toString())

        // Breaking the shield and respawning remove the shield bar and the return chip, while the
        // log line is drawn one word per string.
        event("SHIELD_BROKEN")
        event("PLAYER_RESPAWNED", ownMon.toString())
        hud = drawn()
        assertFalse(RaidEventStore.shieldActive)
        assertTrue("✨ SHIELD BROKEN ✨" in hud, hud.toString())
        assertFalse(hud.any { it.contains("TERA TO BREAK") || it.contains("Back in") }, hud.toString())
        assertTrue("Shield" in hud && "broken!" in hud, "raid log line, drawn word by word: $hud")
    }

    @Test
    fun `cheer tile opens the cheer choice, sends cheer_choice, and a rejected ack makes the player choose again`() {
        // A pending request the player must answer is what the cheer tile acts on.
        val request = SingleActionRequest(battle.side1.actors[0].activePokemon[0], ShowdownMoveset())
        battle.pendingActionRequests = listOf(request)
        battle.mustChoose = true
        val gui = BattleGUI()

        event("CHEERS_REMAINING", ownMon.toString(), "0")
        val none = BattleGeneralActionSelection(gui, request)
        RaidCheerUi.addCheerTile(none)
        // With 0 cheers left no cheer tile is added, so the three built-in tiles remain.
        assertEquals(3, none.tiles.size, "no cheer tile without cheers left")

        event("CHEERS_REMAINING", ownMon.toString(), "2")
        val general = BattleGeneralActionSelection(gui, request)
        RaidCheerUi.addCheerTile(general)
        val tile = general.tiles.last()
        // With 2 cheers a fourth tile shows the count, and clicking inside it switches the GUI to
        // RaidCheerSelection.
        assertEquals("Cheer (2 left)", tile.text.string)
        assertTrue(general.mousePrimaryClicked(tile.x + 1.0, tile.y + 1.0))
        val cheer = gui.currentActionSelection as RaidCheerSelection

        val h = class_310.method_1551().method_22683().method_4502()
        // The options are placed from the window height h, so the click uses h - 84 to hit the
        // rank 0 row.
        assertTrue(cheer.mousePrimaryClicked(13.0, h - 84.0)) // rank 0: Attack
        // Exactly one cheer_choice is sent, the request is answered with a pass so the turn goes
        // on, and the selection closes.
        val sent = StandinServer.sentOn("eclipse_raids:cheer_choice").single()
        assertEquals(RaidCheerChoicePayload(battle.battleId, "ATTACK"), StandinServer.decode<RaidCheerChoicePayload>(sent))
        assertSame(PassActionResponse, request.response)
        assertNull(gui.currentActionSelection)

        // mustChoose is cleared by hand first so the rejected ack can be seen to set it back,
        // remove the pass response and show the reason on the action bar.
        battle.mustChoose = false
        StandinServer.deliver(RaidCheerAckPayload(battle.battleId, false, "No cheers left"))
        Host.tick(1)
        assertNull(request.response)
        assertTrue(battle.mustChoose)
        assertTrue(class_310.method_1551().standinActionBar.last().string.contains("Cheer failed: No cheers left"))
    }
}
