/*
 * Types /pokemontools and its alias /ptools into the client and checks both the chat replies and
 * the alerts JSON on disk. The subcommands covered are alert, filter, exclude, webhook and
 * recorder. The run folder is wiped first, so the config starts from its defaults. Later
 * assertions depend on earlier commands in the same test, such as zones added, then removed, then
 * cleared.
 */
package com.selralor.chisel

import java.io.File
import java.util.UUID
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

/** /pokemontools and /ptools typed through the client command dispatcher. */
class PokemonToolsCommandTest {
    private val client = class_310.method_1551()
    /**
     * Every subcommand persists to this one file, and saved() rereads it after each command.
     */
    private val file = File("target/test-run/PokemonToolsCommandTest/config/eclipse-core-client/pokemon-alerts.json")

    /** Types a command; returns the chat lines it added. */
    private fun type(cmd: String): List<String> {
        val before = client.standinChat.size
        Host.type(cmd)
        return client.standinChat.drop(before).map { it.string }
    }

    private fun saved() = file.readText()

    @Test
    fun `the command tree answers in chat and changes the config files`() {
        File("target/test-run/PokemonToolsCommandTest").deleteRecursively()
        Host.start("target/test-run/PokemonToolsCommandTest")
        Host.join()
        // The fractional, negative position shows how zone centres are rounded: x 10.4 becomes 10
        // and z -5.2 becomes -6, which is flooring rather than truncation.
        client.field_1724.standinSetPos(10.4, 64.0, -5.2)

        assertTrue(type("/ptools")[0].endsWith("Pokemon tools commands (/pokemontools or /ptools):"))
        // The bare command prints a header plus one line for each subcommand group, six lines in
        // all.
        assertEquals(6, type("/pokemontools").size)

        // alert
        assertEquals("[Pokemon Tools] Pokemon muted.", type("/pokemontools alert mute ${UUID.randomUUID()}").single())
        assertEquals("[Pokemon Tools] Not a Pokemon id.", type("/pokemontools alert mute nope").single())
        // No Pokemon are loaded, so muteall reports zero.
        assertEquals("[Pokemon Tools] Muted 0 loaded Pokemon.", type("/ptools alert muteall").single())
        assertEquals("[Pokemon Tools] All Pokemon unmuted.", type("/ptools alert unmuteall").single())
        // The reply to alert off is not checked here; only the saved flag is.
        type("/pokemontools alert off")
        assertTrue(saved().contains("\"alertsEnabled\": false"), saved())
        assertEquals("[Pokemon Tools] Spawn alerts on.", type("/pokemontools alert on").single())
        assertTrue(saved().contains("\"alertsEnabled\": true"))

        // filter
        assertEquals(6, type("/pokemontools filter list").size)
        // Filter help prints one header line and five lines of syntax.
        assertEquals(1 + 5, type("/pokemontools filter help").size)
        // The filter name "Eevees" is stored under the id 'eevees', and the rest of the line is
        // saved as the condition text.
        assertEquals("[Pokemon Tools] Filter 'eevees' added.", type("/pokemontools filter add Eevees species=eevee AND NOT shiny").single())
        assertTrue(saved().contains("species=eevee AND NOT shiny"))
        // Both an unknown tag and an unbalanced parenthesis are reported as invalid, and nothing
        // is saved for the id "bad".
        assertEquals("[Pokemon Tools] Invalid condition: Unknown tag 'colour'", type("/pokemontools filter add bad colour=red").single())
        assertEquals("[Pokemon Tools] Invalid condition: Missing ')'", type("/pokemontools filter add bad (shiny OR radiant").single())
        assertFalse(saved().contains("\"bad\""))
        // Adding an id that already exists replaces that filter rather than adding a second one.
        assertEquals("[Pokemon Tools] Filter 'eevees' updated.", type("/pokemontools filter add eevees species=eevee").single())
        type("/pokemontools filter disable eevees")
        // The [^}]* part keeps the match inside the eevees object, so another filter's enabled
        // flag cannot satisfy it.
        assertTrue(Regex("\"id\": \"eevees\"[^}]*\"enabled\": false").containsMatchIn(saved()), saved())
        type("/pokemontools filter enable eevees")
        assertTrue(Regex("\"id\": \"eevees\"[^}]*\"enabled\": true").containsMatchIn(saved()))
        assertEquals("[Pokemon Tools] No filter 'nope'.", type("/pokemontools filter enable nope").single())
        type("/pokemontools filter remove astral")
        assertFalse(saved().contains("\"id\": \"astral\""))
        // Removing the default filter 'astral' deletes it and also records its id under
        // removedDefaultFilters.
        assertTrue(Regex("\"removedDefaultFilters\": \\[\\s*\"astral\"").containsMatchIn(saved()))
        type("/pokemontools filter remove eevees")
        assertFalse(saved().contains("eevees"))

        // exclude
        assertTrue(type("/pokemontools exclude list").single().contains("No alert exclusion zones"))
        // The argument is the radius. A bare add falls back to 32, as the list below shows.
        assertEquals("[Pokemon Tools] Alerts are off within 10 blocks of 10, 64, -6.", type("/pokemontools exclude add 10").single())
        type("/pokemontools exclude add")
        // Zones are numbered from 1 and listed with their dimension, centre and radius.
        assertEquals(listOf("  #1 minecraft:overworld 10, 64, -6 (radius 10)", "  #2 minecraft:overworld 10, 64, -6 (radius 32)"),
            type("/pokemontools exclude list").drop(1))
        type("/pokemontools exclude remove 1")
        assertFalse(saved().contains("\"radius\": 10"))
        assertTrue(saved().contains("\"radius\": 32"))
        // An index past the end of the list gets an error reply.
        assertEquals("[Pokemon Tools] No zone #5 here.", type("/pokemontools exclude remove 5").single())
        type("/pokemontools exclude clear")
        assertTrue(Regex("\"exclusionZones\": \\[\\s*]").containsMatchIn(saved()))

        // webhook (a local URL is no Discord webhook: refused, and nothing leaves the machine)
        assertTrue(type("/pokemontools webhook set http://127.0.0.1:1/api/webhooks/1/x").single().contains("not a Discord webhook URL"))
        assertEquals("[Pokemon Tools] Webhook saved. Turn on \"Discord\" for the filters that should use it.",
            type("/pokemontools webhook set https://discord.com/api/webhooks/123/abc ").single())
        assertTrue(saved().contains("\"discordWebhookUrl\": \"https://discord.com/api/webhooks/123/abc\""))
        type("/pokemontools webhook clear")
        assertTrue(saved().contains("\"discordWebhookUrl\": \"\""))
        // After clear the saved URL is empty, so a test has nothing valid to send to.
        assertEquals("[Pokemon Tools] No valid webhook URL set.", type("/pokemontools webhook test").single())

        // recorder: its error branches (a session's own path is SpawnRecorderTest's)
        assertEquals("[Pokemon Tools] No active session.", type("/pokemontools recorder pause").single())
        type("/pokemontools recorder start")
        assertEquals("[Pokemon Tools] A recorder session is already running.", type("/pokemontools recorder start").single())
        type("/pokemontools recorder pause")
        assertEquals("[Pokemon Tools] Already paused.", type("/pokemontools recorder pause").single())
        type("/pokemontools recorder resume")
        assertEquals("[Pokemon Tools] Already running.", type("/pokemontools recorder resume").single())
        // "record" also reaches the recorder subcommand. Stop replies with several lines, and only
        // the first is checked.
        assertEquals("[Pokemon Tools] Spawn recorder: Session ended", type("/ptools record stop")[0])
        assertEquals("[Pokemon Tools] No active session.", type("/pokemontools recorder summary").single())
    }
}
