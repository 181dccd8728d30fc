/*
 * Checks that the client adds hover text to the server's reply to /checkspawn, but only while a
 * command it sent is still waiting for that reply. Each species entry in the reply becomes its own
 * run, with a hover that adds EV yield, egg groups and catch rate from the registered species. The
 * same reply sent before the command, or again after the window has closed, gets no hovers.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_5250
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** The reply to /checkspawn gets hovers with the species facts from ClientSpeciesIndex. */
class CheckSpawnTest {
    private val client = class_310.method_1551()

    /** Each run of the last chat line that has a hover: its text to the hover's text. */
    private fun hovers(): Map<String, String> = (client.standinChat.last() as class_5250).standinSiblings()
        .map { it as class_5250 }
        .mapNotNull { part -> part.standinStyle().standinHoverEvent()?.let { part.string to (it.standinValue() as class_2561).string } }
        .toMap()

    @Test
    fun `checkspawn entries get EV yield, egg groups and catch rate hovers`() {
        java.io.File("target/test-run/CheckSpawnTest").deleteRecursively()
        Host.start("target/test-run/CheckSpawnTest")
        Host.join()
        // HP 0 is in the yield map but must not appear in the hover, and the linked set keeps
        // Field before Fairy.
        PokemonSpecies.register(Species("Pikachu", ElementalTypes.ELECTRIC, evYield = mapOf(Stats.SPEED to 2, Stats.HP to 0),
            eggGroups = linkedSetOf(EggGroup.FIELD, EggGroup.FAIRY), catchRate = 190))
        PokemonSpecies.register(Species("Mr. Mime", ElementalTypes.PSYCHIC, eggGroups = setOf(EggGroup.HUMAN_LIKE)))
        // The reply mixes a decimal point, a decimal comma and a species that is never registered.
        val reply = class_2561.method_43470("Pikachu: 12.3% Mr. Mime: 1,5% Missingno: 0.1%")

        StandinServer.sendGameMessage(reply, false)
        assertEquals(emptyMap<String, String>(), hovers())

        Host.type("/checkspawn")
        // The typed command reaches the server without its slash.
        assertEquals(listOf("checkspawn"), StandinServer.commands)
        // A message in between must not close the window, so the reply that follows still gets
        // decorated.
        StandinServer.sendGameMessage(class_2561.method_43470("Checking spawns..."), true)
        StandinServer.sendGameMessage(reply, false)
        // The reply's text itself stays unchanged.
        assertEquals(reply.string, client.standinChat.last().string)
        // Mr. Mime has no yield and no catch rate set, so it shows "None" and 45; the unregistered
        // species gets "???" twice and no catch rate line.
        assertEquals(mapOf(
            "Pikachu: 12.3%" to "Pikachu: 12.3%\nEV yield: 2 Spe\nEgg groups: Field, Fairy\nCatch rate: 190",
            "Mr. Mime: 1,5%" to "Mr. Mime: 1,5%\nEV yield: None\nEgg groups: Human Like\nCatch rate: 45",
            "Missingno: 0.1%" to "Missingno: 0.1%\nEV yield: ???\nEgg groups: ???",
        ), hovers())

        // The window closed with that reply: the next message is left alone.
        StandinServer.sendGameMessage(reply, false)
        assertTrue(hovers().isEmpty())
    }
}
