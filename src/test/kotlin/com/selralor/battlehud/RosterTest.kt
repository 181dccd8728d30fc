/*
 * Sends party rosters for both sides through the roster payload and checks the grids that
 * PartyRosterRenderer draws at the screen edges, through both its hit test and its pixels. The
 * store keeps the last accepted roster, and a payload that fails to decode must leave that same
 * object in place. The tooltip test reads typing through RosterHoverTooltip, checks that
 * GimmickStore changes it after a battle message, and checks that EffectiveTypes takes types from
 * the form chosen by aspects. All coordinates assume a 960 by 540 scaled screen.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import standin.StandinBattles
import com.selralor.battlehud.api.PartyRoster
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.pokemon.FormData
import com.selralor.battlehud.client.hud.EffectiveTypes
import com.selralor.battlehud.client.hud.GimmickStore
import com.selralor.battlehud.client.hud.PartyRosterRenderer
import com.selralor.battlehud.client.hud.RosterHoverTooltip
import com.selralor.battlehud.net.PartyRosterPayload
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** The roster payload fills both grids; a roster the decoder discards is dropped. Type chart through the roster tooltip. */
class RosterTest {
    /**
     * Builds an entry with a fixed form and ball; a fainted entry gets an HP fraction of 0 and any
     * other entry gets 0.8.
     */
    private fun e(species: String, fainted: Boolean = false, active: Boolean = false, seen: Boolean = true, status: String = "") =
        RosterEntry("cobblemon:$species", "normal", "poke_ball", fainted, active, seen, if (fainted) 0f else 0.8f, emptyList(), status)

    @Test
    fun `own and foe grids show fainted and unseen members, a discarded roster is dropped`() {
        Host.start("target/test-run/RosterTest")
        Host.join()
        BattleHudClientConfigs.client.update { it.copy(battleInfoWindow = false) }
        // Cobblemon's ball item, as Cobblemon registers it; the unseen cell draws it.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", "poke_ball"), class_1792())
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Quagsire", ElementalTypes.WATER, ElementalTypes.GROUND, speed = 35))
        // Ten own entries are sent, and the store keeps eight, as the size check shows.
        val own = listOf(e("pikachu", active = true), e("onix", fainted = true), e("eevee")) + List(7) { e("eevee") }
        val foe = listOf(e("quagsire", active = true), e("gengar", seen = false))
        assertTrue(StandinServer.deliver(PartyRosterPayload(PartyRoster(b.battleId, own, foe))))
        Host.tick(1)
        val roster = BattleInfoStore.roster!!
        assertEquals(8, roster.ownSide.size)

        val ctx = Host.renderHud()
        // Own grid at the left edge, foe grid at the right edge, two columns, centred vertically.
        val ownTop = (540 - (4 * 28 + 3 * 2)) / 2
        // The foe's two entries fill a single row, so its top is (540 − 28) / 2 = 256.
        val foeTop = (540 - 28) / 2
        // x = 4 + 30 + 14 = 48 is the middle of the second column (4 margin, 28 cell plus 2 gap),
        // first row: index 1, flagged true for the own side.
        assertEquals(roster.ownSide[1] to true, PartyRosterRenderer.hitTest(4 + 30 + 14, ownTop + 14))
        // Index 7 is in the second column of the fourth row, three 30-pixel steps down.
        assertEquals(roster.ownSide[7] to true, PartyRosterRenderer.hitTest(4 + 30 + 14, ownTop + 3 * 30 + 14))
        // x = 960 − 4 − 14 = 942 is the middle of the rightmost column, which holds the unseen foe
        // entry; false marks the foe side.
        assertEquals(foe[1] to false, PartyRosterRenderer.hitTest(960 - 4 - 14, foeTop + 14))
        // Fainted: a red cross over the portrait. Unseen: the faded ball with "?".
        assertEquals(0xFFE46465.toInt(), ctx.standinImage().getRGB(4 + 30 + 3 + 5, ownTop + 2 + 5))
        // Exactly one "?" is drawn, at 928 + 12 = 940, where 928 = 960 − 4 − 28 is the left edge
        // of the rightmost foe cell.
        assertEquals(listOf(960 - 4 - 28 + 6 + 6), ctx.standinStrings.filter { it.text() == "?" }.map { it.x() })

        // A status longer than the wire allows makes the decoder discard the roster; the old one stays.
        StandinServer.deliver(PartyRosterPayload(PartyRoster(b.battleId, listOf(e("eevee", status = "x".repeat(20))), emptyList())))
        Host.tick(1)
        // assertSame checks identity, so even an equal copy put in the store would fail.
        assertSame(roster, BattleInfoStore.roster)
    }

    @Test
    fun `roster tooltip lists a double weakness, an immunity through the second type and leaves neutral pairs out`() {
        Host.start("target/test-run/RosterTest")
        StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC),
            StandinBattles.species("Quagsire", ElementalTypes.WATER, ElementalTypes.GROUND, speed = 35))
        val ctx = class_332()
        // Renders a Quagsire entry's tooltip into a fresh class_332, so only this tooltip's
        // strings are read back.
        RosterHoverTooltip.render(ctx, class_310.method_1551().field_1772, e("quagsire"), false, 100, 100, 960, 540)
        val lines = ctx.standinStrings.map { it.text() }
        // Water/Ground takes 2 × 2 from Grass and nothing from Electric because of Ground; the
        // speed line is matched as exact text, spaces included.
        for (t in listOf("x4 weak: Grass", "Immune: Electric", "x½ resist: Fire, Poison, Rock, Steel", "Spe  36 - 95"))
            assertTrue(t in lines, "$t in $lines")
        // Water hits water/ground for 0.5 x 2 = neutral: in no matchup line.
        assertFalse(lines.any { ("weak" in it || "resist" in it || "Immune" in it) && "Water" in it }, lines.toString())

        // A battle type change to a single type leaves the species' second type out of the typing.
        GimmickStore.ingest("Quagsire transformed into the Fire type!")
        Host.tick(1)
        val changed = class_332().also { RosterHoverTooltip.render(it, class_310.method_1551().field_1772, e("quagsire"), false, 100, 100, 960, 540) }
            .standinStrings.map { it.text() }
        // The typing line shows only "fire" before the level, with no Ground.
        assertTrue("fire \u2022 Lv 50" in changed, changed.toString())
        // A single-typed form of a dual-typed species has no second type.
        val wooper = StandinBattles.species("Wooper", ElementalTypes.WATER, ElementalTypes.GROUND)
        // The added form carries only Poison and the aspect that selects it.
        wooper.forms += FormData("Paldea", ElementalTypes.POISON, aspects = listOf("paldean"))
        val paldean = ClientBattlePokemon(java.util.UUID.randomUUID(), class_2561.method_43470("Wooper"),
            PokemonProperties("wooper", 5), setOf("paldean"), 1f, 1f, false, null, mutableMapOf())
        // The "paldean" aspect picks the form, so its single type comes back with a null second
        // type rather than the species' Ground.
        assertEquals(ElementalTypes.POISON to null, EffectiveTypes.of(paldean))
    }
}
