/*
 * Loads wild Pokemon entities into the client world and checks which ones produce alerts. Each
 * alert is a chat line with a clickable mute, a note-block sound and a highlight colour. One test
 * walks the skip cases: already alerted, inside an exclusion zone, muted, owned, battling and
 * mass-muted. The other shows that each alert action takes the highest-priority enabled filter
 * that matches and supports that action. Both tests start a client in one shared run folder and
 * enable highlights so that colorOf reflects the winning filter.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.core.client.chisel.alert.EntityHighlights
import com.selralor.core.client.chisel.config.AlertFilter
import com.selralor.core.client.chisel.config.AlertsConfigs
import java.util.UUID
import net.minecraft.class_310
import net.minecraft.class_5250
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

/** Wild Pokémon loaded into the world are matched against the alert filters. */
class SpawnAlertsTest {
    companion object {
        /**
         * The folder is wiped once for the whole class, not before each test.
         */
        @JvmStatic
        @BeforeAll
        fun freshRunFolder() {
            java.io.File("target/test-run/SpawnAlertsTest").deleteRecursively()
        }
    }

    private val client = class_310.method_1551()
    private val played get() = client.method_1483().standinPlayed

    private fun start() {
        Host.start("target/test-run/SpawnAlertsTest")
        Host.join()
    }

    /**
     * Shiny defaults to true, so these Pokemon match the shiny filter unless told otherwise. The y
     * coordinate is always 64.
     */
    private fun wild(name: String, x: Double, z: Double, shiny: Boolean = true): PokemonEntity {
        val pokemon = Pokemon(StandinBattles.species(name, ElementalTypes.NORMAL), 12).also { it.shiny = shiny }
        return PokemonEntity(pokemon).apply { standinSetPos(x, 64.0, z) }
    }

    private fun load(vararg entities: PokemonEntity) = entities.forEach { client.field_1687.standinAddEntity(it) }

    /** Loads [entity] and ticks; returns the new chat lines. */
    private fun spawn(entity: PokemonEntity, ticks: Int = 1): List<String> {
        val before = client.standinChat.size
        load(entity)
        Host.tick(ticks)
        return client.standinChat.drop(before).map { it.string }
    }

    @Test
    fun `a matching wild Pokemon alerts once, excluded, muted, owned and battling ones do not`() {
        start()
        AlertsConfigs.update { it.copy(alertHighlights = true) }
        val sounds = played.size

        val eevee = wild("Eevee", 5.5, 7.2)
        // Coordinates are floored in the message, so (5.5, 64, 7.2) appears as (5, 64, 7).
        assertEquals(listOf("⚠ Shiny Pokemon • Eevee ★ spawned nearby! (5, 64, 7)"), spawn(eevee))
        val line = client.standinChat.last() as class_5250
        val sign = line.standinSiblings()[0] as class_5250
        // The first sibling of the chat line runs the mute command for this entity's UUID when
        // clicked.
        assertEquals("/pokemontools alert mute ${eevee.method_5667()}", sign.standinStyle().standinClickEvent().standinValue())
        assertEquals(sounds + 1, played.size)
        assertEquals("minecraft:block.note_block.pling", played.last().standinSound().standinId().toString())
        assertEquals(0xFFD700, EntityHighlights.colorOf(eevee))
        // Once per session: the periodic pass does not alert it again.
        assertEquals(emptyList<String>(), spawn(wild("Pidgey", 0.0, 0.0, shiny = false), ticks = 12))

        // Exclusion zone of radius 5 around the player at (100, 64, 100).
        client.field_1724.standinSetPos(100.0, 64.0, 100.0)
        Host.type("/pokemontools exclude add 5")
        client.standinChat.clear()
        // (103, 104) is exactly 5 blocks from the player, since dx 3 and dz 4 give 5, so the zone
        // edge counts as inside. At (103, 105) the distance is about 5.83, so that Eevee alerts.
        assertEquals(emptyList<String>(), spawn(wild("Eevee", 103.0, 104.0)))
        assertEquals(1, spawn(wild("Eevee", 103.0, 105.0)).size)

        val muted = wild("Eevee", 20.0, 20.0)
        Host.type("/pokemontools alert mute ${muted.method_5667()}")
        val owned = wild("Eevee", 21.0, 20.0).apply { standinOwner = UUID.randomUUID() }
        val battling = wild("Eevee", 22.0, 20.0).apply { isBattling = true }
        client.standinChat.clear()
        val soundsBefore = played.size
        // Each entity is skipped for its own reason: muted by UUID, owned by a player, or in
        // battle. No chat line appears, and below the owned one also has no highlight.
        for (e in listOf(muted, owned, battling)) assertEquals(emptyList<String>(), spawn(e, ticks = 2))
        assertEquals(EntityHighlights.NONE, EntityHighlights.colorOf(owned))

        // The mute key mutes every wild Pokémon loaded now, before they are evaluated; no extra message.
        val a = wild("Eevee", 30.0, 30.0)
        val b = wild("Eevee", 31.0, 30.0)
        load(a, b)
        val bar = client.standinActionBar.size
        // The key mutes a and b while they are loaded and before any tick evaluates them. That is
        // why no chat line, sound or action-bar message follows.
        Host.press("key.eclipse_core_client.mute_alerts")
        Host.tick(12)
        assertEquals(emptyList<String>(), client.standinChat.map { it.string })
        assertEquals(soundsBefore, played.size)
        assertEquals(bar, client.standinActionBar.size)
    }

    @Test
    fun `each action takes its highest priority filter`() {
        start()
        AlertsConfigs.update {
            // The test filters are appended to the defaults, so the default shiny filter also
            // competes.
            it.copy(alertHighlights = true, filters = it.filters + listOf(
                AlertFilter("ghost", "Ghosts", "species=gastly", 0x7030A0, priority = 90, sound = "BELL"),
                AlertFilter("off", "Disabled", "shiny", 0x111111, priority = 99, enabled = false),
                AlertFilter("quiet", "Quiet", "shiny AND species=gastly", 0x00FF00, priority = 80, chatMessage = false, sound = "HARP"),
            ))
        }
        val gastly = wild("Gastly", -40.0, -40.0)
        // The filter 'off' has the top priority of 99 but is disabled. 'ghost' at 90 beats 'quiet'
        // at 80 and the shiny filter, so the chat name, the BELL sound and the colour all come
        // from 'ghost'.
        assertEquals(listOf("⚠ Ghosts • Gastly ★ spawned nearby! (-40, 64, -40)"), spawn(gastly))
        assertEquals("minecraft:block.note_block.bell", played.last().standinSound().standinId().toString())
        assertEquals(0x7030A0, EntityHighlights.colorOf(gastly))

        AlertsConfigs.update { it.copy(filters = it.filters.filterNot { f -> f.id == "ghost" }) }
        val other = wild("Gastly", -50.0, -40.0)
        // With 'ghost' gone, 'quiet' wins the sound and colour. It has chatMessage=false, so the
        // chat line falls through to the default shiny filter. Each action picks its winner
        // separately.
        assertEquals(listOf("⚠ Shiny Pokemon • Gastly ★ spawned nearby! (-50, 64, -40)"), spawn(other))
        assertEquals("minecraft:block.note_block.harp", played.last().standinSound().standinId().toString())
        assertEquals(0x00FF00, EntityHighlights.colorOf(other))
    }
}
