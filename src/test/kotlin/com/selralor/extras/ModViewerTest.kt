/*
 * Drives the moderation viewer and edit screens by rendering them into a draw context, clicking on
 * drawn labels and typing into fields. It then decodes what the client sent on the
 * eclipse_moderation channels. Before each test, open() delivers an open payload for one target
 * player whose party holds only b1 and then empties the sent log, so each test sees only what it
 * caused. In the ModViewerApplyEditPayload, -1 or an empty string marks an unchanged field, and
 * removals use their own markers.
 */
package com.selralor.extras

import com.selralor.core.client.modviewer.ModViewerActionPayload
import com.selralor.core.client.modviewer.ModViewerActionResultPayload
import com.selralor.core.client.modviewer.ModViewerApplyEditPayload
import com.selralor.core.client.modviewer.ModViewerEditDataPayload
import com.selralor.core.client.modviewer.ModViewerEditScreen
import com.selralor.core.client.modviewer.ModViewerOpenPayload
import com.selralor.core.client.modviewer.ModViewerPCBoxPayload
import com.selralor.core.client.modviewer.ModViewerRequestBoxPayload
import com.selralor.core.client.modviewer.ModViewerScreen
import com.selralor.core.client.modviewer.PokemonViewData
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

class ModViewerTest {
    /**
     * After each delivery or click, the screen under test is read from this client's current
     * screen field.
     */
    private val client: class_310 = class_310.method_1551()

    /**
     * One pokemon entry: IVs all 31, EVs all 0, hyper training off as -1 per stat, with the given
     * uuid and location.
     */
    private fun mon(name: String, uuid: String, location: String) = PokemonViewData(name, "cobblemon:${name.lowercase()}", "",
        50, false, "Overgrow", "Adamant", IntArray(6) { 31 }, IntArray(6), IntArray(6) { -1 }, listOf("Tackle"), "", uuid, "",
        "male", "grass", location, false)

    /**
     * Renders one frame at mouse (0, 0) into a new draw context and returns the drawn strings with
     * their positions, so it always shows the state after the last click or tick.
     */
    private fun frame(screen: class_437) = class_332().also { screen.standinRender(it, 0, 0, 0f) }.standinStrings.map { it }
    /**
     * Clicks 2 pixels inside the first drawn string with exactly this text; first throws when the
     * label is not drawn, so every click also asserts that the button is visible.
     */
    private fun click(screen: class_437, label: String) {
        val s = frame(screen).first { it.text == label }
        screen.standinMouseClicked(s.x + 2.0, s.y + 2.0, 0)
    }
    /**
     * Text fields are found by their message text, so the lookup depends on the labels the screen
     * gives them.
     */
    private fun field(screen: class_437, name: String) =
        screen.method_25396().filterIsInstance<class_342>().first { it.standinMessage().string == name }
    /**
     * Only the action names of all viewer_action sends, in send order.
     */
    private fun actions() = StandinServer.sentOn("eclipse_moderation:viewer_action").map { StandinServer.decode<ModViewerActionPayload>(it).action }
    private fun lastEdit() = StandinServer.decode<ModViewerApplyEditPayload>(StandinServer.sentOn("eclipse_moderation:viewer_applyedit_v2").last())

    @BeforeEach
    fun open() {
        Host.start("target/test-run/ModViewerTest")
        Host.join("eclipse_moderation:viewer_action", "eclipse_moderation:viewer_reqbox", "eclipse_moderation:viewer_applyedit_v2")
        StandinServer.deliver(ModViewerOpenPayload("Ash", "ash-uuid", 3, "", listOf(mon("Bulbasaur", "b1", "Party 1"))))
        Host.tick(1)
        // Drops what joining and opening sent, so each test starts from an empty log.
        StandinServer.sent.clear()
    }

    @Test
    fun `viewer shows the player, pages the PC, sends actions and shows results`() {
        val screen = client.field_1755 as ModViewerScreen
        assertTrue(frame(screen).any { it.text == "Mod Tools - Ash" })
        // Release does not send at once but asks for confirmation, so the other three go out in
        // click order and RELEASE only after Yes.
        for (label in listOf("Heal", "Take", "To PC", "Release")) click(screen, label)
        assertEquals(listOf("HEAL_ALL", "TAKE", "MOVE_TO_PC"), actions(), "Release waits for Yes")
        assertTrue(frame(screen).any { it.text == "Release Bulbasaur?" })
        click(screen, "Yes")
        assertEquals("RELEASE", actions().last())
        // The release names b1, the only party pokemon.
        assertEquals("b1", StandinServer.decode<ModViewerActionPayload>(StandinServer.sentOn("eclipse_moderation:viewer_action").last()).pokemonUuid)

        click(screen, "PC")
        val reqbox = "eclipse_moderation:viewer_reqbox"
        // Opening the PC asks for box 0; in the reply, null is an empty slot and o1 fills the
        // second.
        assertEquals(ModViewerRequestBoxPayload("ash-uuid", 0), StandinServer.decode(StandinServer.sentOn(reqbox).last()))
        StandinServer.deliver(ModViewerPCBoxPayload("ash-uuid", 0, 3, listOf(null, mon("Oddish", "o1", "Box 1"))))
        Host.tick(1)
        assertTrue(frame(screen).any { it.text == "Box 1" })
        click(screen, "To Party")
        // To Party sends MOVE_TO_PARTY for the box pokemon o1 with the owner's uuid.
        assertEquals(ModViewerActionPayload("ash-uuid", "o1", "MOVE_TO_PARTY"),
            StandinServer.decode(StandinServer.sentOn("eclipse_moderation:viewer_action").last()))
        click(screen, ">")
        // The > arrow asks for the next box, index 1.
        assertEquals(ModViewerRequestBoxPayload("ash-uuid", 1), StandinServer.decode(StandinServer.sentOn(reqbox).last()))

        // A failed result only shows its message; the second result, with both flags true, closes
        // the screen.
        StandinServer.deliver(ModViewerActionResultPayload(false, "Box is locked", false))
        Host.tick(1)
        assertTrue(frame(screen).any { it.text == "Box is locked" })
        StandinServer.deliver(ModViewerActionResultPayload(true, "Done", true))
        Host.tick(1)
        assertNull(client.field_1755)
    }

    /**
     * Edit data for b1: IVs all 20, EVs 0, nature Adamant, level 50 and friendship 70.
     * requireTicket decides whether Confirm needs a ticket, and heldItem and hyper set the held
     * item and hyper training shown.
     */
    private fun editData(requireTicket: Boolean, heldItem: String, hyper: IntArray) = ModViewerEditDataPayload(
        "b1", listOf("Overgrow", "Chlorophyll"), emptyList(), listOf("Adamant", "Bold", "Calm"), listOf("grass"),
        listOf("cobblemon:poke_ball"), emptyList(), listOf("male"),
        true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, requireTicket,
        "Overgrow", false, IntArray(6) { 20 }, IntArray(6), hyper, listOf("tackle"), heldItem, "Adamant", "grass", "", 50,
        "male", 70, "cobblemon:poke_ball", "")

    @Test
    fun `edit sends only the changed IV and nature, after notes and ticket`() {
        StandinServer.deliver(editData(true, "", IntArray(6) { -1 }))
        Host.tick(1)
        val screen = client.field_1755 as ModViewerEditScreen
        // With nothing changed the screen says so before any click.
        assertTrue(frame(screen).any { it.text == "No changes made" })
        click(screen, "+") // HP IV 20 -> 21
        click(screen, "Identity")
        click(screen, ">") // nature Adamant -> Bold
        // Notes need 20 characters; the typed note has 24, after which the missing ticket is
        // reported.
        assertTrue(frame(screen).any { it.text == "Notes too short: 0/20" })
        field(screen, "Notes").standinType("HP IV and nature, ticket")
        assertTrue(frame(screen).any { it.text == "Fill in ticket number" })
        click(screen, "Confirm")
        // Confirm sends nothing while the ticket is empty.
        assertTrue(StandinServer.sentOn("eclipse_moderation:viewer_applyedit_v2").isEmpty(), "Confirm is off without a ticket")
        field(screen, "Ticket").standinType("T-42")
        click(screen, "Confirm")
        val p = lastEdit()
        // Only the changed values are filled. IV slot 0 becomes 21 and the nature Bold. Every
        // other array slot is -1, the seven text fields and four move slots (11 strings) are
        // empty, and shiny, level and friendship are -1.
        assertEquals(listOf("ash-uuid", "b1", "T-42", "HP IV and nature, ticket", "Bold"), listOf(p.targetPlayerUuid, p.pokemonUuid, p.ticketRef, p.notes, p.newNature))
        assertArrayEquals(intArrayOf(21, -1, -1, -1, -1, -1), p.newIVs)
        assertArrayEquals(IntArray(6) { -1 }, p.newEVs)
        assertArrayEquals(IntArray(6) { -1 }, p.newHyperIVs)
        assertEquals(List(11) { "" }, listOf(p.newAbility, p.newHeldItem, p.newTera, p.newNickname, p.newGender, p.newBall, p.newForm) + p.newMoves)
        assertEquals(listOf(-1, -1, -1), listOf(p.newShiny, p.newLevel, p.newFriendship))
    }

    @Test
    fun `edit encodes clears, hyper training off and a prefilled ticket`() {
        // The held item is set and hyper training is on for Atk only (slot 1 is 31, the rest -1),
        // and no ticket is required.
        StandinServer.deliver(editData(false, "cobblemon:leftovers", intArrayOf(-1, 31, -1, -1, -1, -1)))
        Host.tick(1)
        val screen = client.field_1755 as ModViewerEditScreen
        // Shiny goes on and is sent as 1; in Training, HP is turned on and Atk turned off.
        click(screen, "Shiny: OFF")
        click(screen, "Training")
        click(screen, "HP: off")
        click(screen, "Atk: 31")
        click(screen, "Identity")
        click(screen, "[clear]") // the held item's
        field(screen, "Nick").standinType("Bulby")
        field(screen, "Notes").standinType("Cleared item, set nick")
        click(screen, "Confirm")
        val p = lastEdit()
        // With no ticket required, the ticket is sent as N/A. The cleared item goes as
        // CLEAR_TOKEN, because an empty string means unchanged. The untouched nature stays empty.
        assertEquals(listOf("N/A", ModViewerApplyEditPayload.CLEAR_TOKEN, "Bulby", ""), listOf(p.ticketRef, p.newHeldItem, p.newNickname, p.newNature))
        assertEquals(1, p.newShiny)
        // Hyper values: 31 turns HP on, -2 turns Atk off and -1 leaves the rest.
        assertArrayEquals(intArrayOf(31, -2, -1, -1, -1, -1), p.newHyperIVs)
    }
}
