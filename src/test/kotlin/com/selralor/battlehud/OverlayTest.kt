/*
 * Exercises the battle overlay drawn on each HUD render during a battle, with battle windows off
 * so Cobblemon's stock tile layout is used. The companion starts and joins the host once and
 * registers the ball item the roster draws. battle builds Pikachu against Onix, places both tiles,
 * then delivers a snapshot, two reveals and a one-entry roster and ticks once. The tests then
 * change config flags and compare the strings or pixels drawn, and finally end the battle to see
 * what is cleared and what is kept.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.CobblemonClient
import standin.StandinBattles
import com.selralor.battlehud.api.BattleSnapshot
import com.selralor.battlehud.api.FieldEffect
import com.selralor.battlehud.api.PartyRoster
import com.selralor.battlehud.api.RosterEntry
import com.selralor.battlehud.api.StatStage
import com.selralor.battlehud.api.TileState
import com.selralor.battlehud.client.BattleInfoStore
import com.selralor.battlehud.client.config.BattleHudClientConfig
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleWindowState
import com.selralor.battlehud.client.hud.RevealedInfoPanel
import com.selralor.battlehud.net.BattleRevealPayload
import com.selralor.battlehud.net.BattleSnapshotPayload
import com.selralor.battlehud.net.PartyRosterPayload
import com.selralor.battlehud.net.RevealKind
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** The HudRenderCallback of BattleInfoOverlay during a battle, in the stock tile layout. */
class OverlayTest {
    companion object {
        init {
            Host.start("target/test-run/OverlayTest")
            Host.join()
            // Cobblemon's ball item, as Cobblemon registers it: the roster draws it for unseen members.
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", "poke_ball"), class_1792())
        }
    }

    /**
     * Most lambdas below ignore the current config and return a fresh BattleHudClientConfig, which
     * puts every flag they don't name back to its constructor default.
     */
    private fun cfg(change: (BattleHudClientConfig) -> BattleHudClientConfig) = BattleHudClientConfigs.client.update(change)
    private fun texts() = Host.renderHud().standinStrings.map { it.text() }

    /** A battle as the server fills it: a snapshot, a few reveals and a roster; tiles placed where Cobblemon's overlay puts them. */
    private fun battle() {
        val b = StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), StandinBattles.species("Onix", ElementalTypes.ROCK))
        val own = b.side1.activeClientBattlePokemon[0]
        val foe = b.side2.activeClientBattlePokemon[0]
        own.xDisplacement = 12f
        foe.xDisplacement = 808f
        val onix = foe.battlePokemon!!.uuid
        // The snapshot sets turn 3, shown as "Battle Log · Turn 3", and rain, shown as "Rain 4",
        // and gives Onix a +1 atk stage and roost.
        StandinServer.deliver(BattleSnapshotPayload(BattleSnapshot(b.battleId, 3, FieldEffect("raindance", 1, 5), null, null, false,
            emptyList(), listOf(TileState("p2a", onix, listOf(StatStage("atk", 1)), listOf("roost"))))))
        StandinServer.deliver(BattleRevealPayload(b.battleId, "p2a", onix, RevealKind.ABILITY.id, "sturdy"))
        // The "50/100" damage reveal is drawn as the floating "-50%", and the ability reveal as
        // "Sturdy".
        StandinServer.deliver(BattleRevealPayload(b.battleId, "p2a", onix, RevealKind.DAMAGE.id, "50/100"))
        // Only one roster entry is sent, with all its flags false; it is drawn as "?".
        StandinServer.deliver(PartyRosterPayload(PartyRoster(b.battleId, emptyList(),
            listOf(RosterEntry("cobblemon:gengar", "normal", "poke_ball", false, false, false, 1f)))))
        Host.tick(1)
    }

    @Test
    fun `each element is drawn only while its config flag is on`() {
        cfg { BattleHudClientConfig(battleInfoWindow = false) }
        battle()
        // Opened directly so the "Revealed Info" marker is in the first render.
        RevealedInfoPanel.open = true
        val flags = listOf<Pair<(BattleHudClientConfig) -> BattleHudClientConfig, String>>(
            { c: BattleHudClientConfig -> c.copy(fieldStrip = false) } to "Rain 4",
            { c: BattleHudClientConfig -> c.copy(speedCompare = false) } to "SPE.",
            { c: BattleHudClientConfig -> c.copy(statStages = false) } to "+1",
            { c: BattleHudClientConfig -> c.copy(volatiles = false) } to "Roost",
            { c: BattleHudClientConfig -> c.copy(revealedPanel = false) } to "Revealed Info",
            { c: BattleHudClientConfig -> c.copy(abilityPopups = false) } to "Sturdy",
            { c: BattleHudClientConfig -> c.copy(floatingDamage = false) } to "-50%",
            { c: BattleHudClientConfig -> c.copy(partyRosters = false) } to "?",
            { c: BattleHudClientConfig -> c.copy(battleLog = false) } to "Battle Log · Turn 3",
        )
        val all = texts()
        for ((off, marker) in flags) {
            assertTrue(marker in all, "$marker in $all")
            cfg(off)
            // Counts are compared, not presence, so a marker drawn by more than one element passes
            // as long as one copy disappears.
            assertTrue(texts().count { it == marker } < all.count { it == marker }, "$marker drawn with its flag off")
            // The reset after each flag keeps only one element switched off at a time.
            cfg { BattleHudClientConfig(battleInfoWindow = false) }
        }
        cfg { BattleHudClientConfig(battleInfoWindow = false, enabled = false) }
        // enabled false switches off the whole overlay, so nothing at all is drawn.
        assertEquals(emptyList<String>(), texts())
    }

    @Test
    fun `key V toggles the panel, tile borders follow their option, and the end of the battle clears it all`() {
        cfg { BattleHudClientConfig(battleInfoWindow = false, tileBorder = true) }
        battle()
        // Closed first, so only the key press can open it.
        RevealedInfoPanel.open = false
        assertFalse("Revealed Info" in texts())
        Host.press("key.eclipse_battle_hud.toggle_panel")
        Host.tick(1)
        assertTrue("Revealed Info" in texts())

        // The border's top edge runs one pixel above each stock tile (own at x 12, foe at x 808, both at y 10).
        fun border(x: Int) = Host.renderHud().standinImage().getRGB(x + 70, 9) ushr 24
        assertNotEquals(0, border(12)); assertNotEquals(0, border(808))
        cfg { BattleHudClientConfig(battleInfoWindow = false, tileBorder = false) }
        assertEquals(0, border(12))
        // Window mode replaces the stock tiles with the battle windows (mixin), which have their own frame.
        cfg { BattleHudClientConfig(battleInfoWindow = true, tileBorder = true) }
        // Window mode leaves no stock-tile border at x 12 even with tileBorder on.
        assertEquals(0, border(12))

        // p2a is toggled just before the battle ends; its expanded state must outlast the end,
        // unlike the field, roster and panel.
        BattleWindowState.toggle("p2a")
        CobblemonClient.battle = null
        // With no client battle the next render draws nothing, and afterwards field, roster and
        // the panel's open flag are cleared.
        assertEquals(emptyList<String>(), texts())
        assertNull(BattleInfoStore.field); assertNull(BattleInfoStore.roster)
        assertFalse(RevealedInfoPanel.open)
        assertTrue(BattleWindowState.isExpanded("p2a"))
        cfg { BattleHudClientConfig(battleInfoWindow = false) }
        StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), StandinBattles.species("Onix", ElementalTypes.ROCK))
        val fresh = texts()
        // A new battle must show nothing from the old one's snapshot, reveals or open panel.
        assertTrue(listOf("Rain 4", "Revealed Info", "Sturdy", "+1", "Roost").none { it in fresh }, fresh.toString())
    }
}
