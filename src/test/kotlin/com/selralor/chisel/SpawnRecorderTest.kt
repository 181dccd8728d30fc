/*
 * Runs spawn-recorder sessions through the commands and watches the action bar, the despawn
 * highlight and the summary. Entities are added straight to the client world. Only wild spawns
 * loaded while a session is running and not paused are counted. The steps depend on this order:
 * start, spawn, pause, resume, summary, stop, so each assertion includes the counts from the steps
 * before it.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.core.client.chisel.alert.EntityHighlights
import com.selralor.core.client.chisel.config.AlertsConfigs
import com.selralor.core.client.chisel.recorder.SpawnRecorder
import java.util.UUID
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host

/** The spawn recorder counts the wild spawns the tracker sees while a session runs. */
class SpawnRecorderTest {
    private val client = class_310.method_1551()

    /**
     * The entity is added to the world at once. When owned is true, a random owner is set first,
     * so the entity counts as not wild.
     */
    private fun spawn(name: String, owned: Boolean = false) = PokemonEntity(Pokemon(StandinBattles.species(name, ElementalTypes.NORMAL), 3))
        .apply { if (owned) standinOwner = UUID.randomUUID() }
        .also { client.field_1687.standinAddEntity(it) }

    private fun type(cmd: String): List<String> {
        val before = client.standinChat.size
        Host.type(cmd)
        return client.standinChat.drop(before).map { it.string }
    }

    @Test
    fun `a session counts new wild spawns, shows rate, top species and the action bar`() {
        java.io.File("target/test-run/SpawnRecorderTest").deleteRecursively()
        Host.start("target/test-run/SpawnRecorderTest")
        Host.join()
        AlertsConfigs.update { it.copy(recorderDespawnGlow = true) }
        // The Zubat loads before the session starts and is never counted.
        spawn("Zubat")
        type("/pokemontools recorder start")
        val pidgey = spawn("Pidgey")
        spawn("Rattata"); spawn("Pidgey"); spawn("Pidgey", owned = true)
        Host.tick(1)
        // The count of 3 comes from Pidgey, Rattata and Pidgey. The owned Pidgey is not counted.
        assertEquals("● REC 0:00 • 3 spawns • 0 can despawn / 4 safe", client.standinActionBar.last().string)
        // With recorderDespawnGlow on, entities in a running session get a recorder highlight
        // colour.
        assertEquals(0x73E04D, EntityHighlights.colorOf(pidgey))

        type("/pokemontools recorder pause")
        spawn("Rattata")
        // The Rattata loaded while paused is not counted, and the paused bar keeps showing 3
        // spawns.
        Host.tick(20)
        assertTrue(client.standinActionBar.last().string.startsWith("⏸ Paused 0:00 • 3 spawns"))
        type("/pokemontools recorder resume")
        spawn("Rattata")

        val summary = type("/pokemontools recorder summary")
        // The total of 4 is the 3 earlier spawns plus the Rattata after resume. Pidgey and Rattata
        // tie at 2 each, with Pidgey listed first.
        assertEquals("  Spawns: 4", summary[2].substringBefore(" ("))
        assertTrue(Regex("\\(\\d+\\.\\d/min\\)").containsMatchIn(summary[2]), summary[2])
        assertEquals(listOf("    #1 Pidgey - 2", "    #2 Rattata - 2"), summary.drop(3))

        AlertsConfigs.update { it.copy(recorderActionBar = false) }
        val bar = client.standinActionBar.size
        Host.tick(40)
        // With the action bar turned off, 40 ticks add no action-bar messages.
        assertEquals(bar, client.standinActionBar.size)

        assertEquals("[Pokemon Tools] Spawn recorder: Session ended", type("/pokemontools recorder stop")[0])
        assertNull(SpawnRecorder.session)
        // 3,665,000 ms is 1 h 1 min 5 s, which gives "1:01:05". 125,999 ms gives "2:05": the
        // leftover fraction of a second is dropped, and there is no hour field under an hour.
        assertEquals("1:01:05", SpawnRecorder.formatDuration(3_665_000))
        assertEquals("2:05", SpawnRecorder.formatDuration(125_999))
    }
}
