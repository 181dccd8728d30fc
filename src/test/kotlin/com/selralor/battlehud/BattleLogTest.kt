/*
 * Feeds battle text through the same three stores the battle message mixin uses, then reads the
 * log back from the HUD render, the log screen, the saved config JSON and BattleLogManager's
 * entries. The companion deletes the run directory and starts the host once before all tests, so
 * the config read later holds only what these tests wrote. drawn joins every string a class_332
 * collected into one text to search, and texts lists the current log entries in order.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import standin.StandinBattles
import com.selralor.battlehud.client.hud.BattleLogManager
import com.selralor.battlehud.client.hud.BattleLogScreen
import com.selralor.battlehud.client.hud.BattleLogWidget
import com.selralor.battlehud.client.hud.EffectDurationTracker
import com.selralor.battlehud.client.hud.GimmickStore
import com.google.gson.JsonParser
import java.io.File
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

class BattleLogTest {
    companion object {
        private const val RUN = "target/test-run/BattleLogTest"
        @BeforeAll @JvmStatic
        fun start() { File(RUN).deleteRecursively(); Host.start(RUN) }
    }

    /** What BattleMessageHandlerMixin hands each non-blank battle text line to. */
    private fun feed(vararg lines: String) = lines.forEach {
        GimmickStore.ingest(it); EffectDurationTracker.ingest(it); BattleLogManager.ingestRaw(it)
    }

    private fun drawn(ctx: class_332) = ctx.standinStrings.joinToString("") { it.text }
    private fun texts() = BattleLogManager.all().map { it.text }

    @Test
    fun `battle text shows in the log widget and the L screen, drag and resize save to config, wheel scrolls`() {
        Host.join()
        val client = class_310.method_1551()
        val pika = StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC)
        val battle = StandinBattles.playerBattle(pika, StandinBattles.species("Geodude", ElementalTypes.ROCK, ElementalTypes.GROUND))
        feed("Turn 1", "Pikachu terastallized into the Electric type!", "Pikachu used Thunderbolt!", "Geodude is unaffected! It had no effect.")
        // The terastallized line records Pikachu's tera type in lowercase, looked up by the
        // battler's uuid.
        assertEquals("electric", GimmickStore.teraTypeOf(battle.side1.actors[0].activePokemon[0].battlePokemon!!.uuid))

        val hud = drawn(Host.renderHud())
        // The log widget is drawn on the HUD with its "Battle Log" title and both the move line
        // and the no-effect line.
        assertTrue(hud.contains("Battle Log") && hud.contains("Thunderbolt") && hud.contains("no effect"), hud)

        // One press and one tick open the log screen; the same key pressed again at the end closes
        // it, leaving field_1755 null.
        Host.press("key.eclipse_battle_hud.open_log"); Host.tick(1)
        val screen = client.field_1755 as BattleLogScreen
        val ctx = class_332(); screen.standinRender(ctx, 0, 0, 0f)
        assertTrue(drawn(ctx).contains("Thunderbolt"), drawn(ctx))

        // Widget sits at its default place (bottom right, 240x120 on a 960x540 window): drag the header.
        screen.method_25402(730.0, 425.0, 0)
        screen.method_25403(630.0, 325.0, 0, -100.0, -100.0)
        screen.method_25406(630.0, 325.0, 0)
        Host.renderHud()
        // Then pull the bottom-right corner out by 40x20.
        screen.method_25402(858.0, 438.0, 0)
        screen.method_25403(898.0, 458.0, 0, 40.0, 20.0)
        screen.method_25406(898.0, 458.0, 0)
        val json = JsonParser.parseString(File("$RUN/config/eclipse-battle-hud/client.json").readText()).asJsonObject
        // Both gestures are saved at once as integer logX, logY, logW and logH, matching the
        // numbers traced above.
        assertEquals(listOf(620, 320, 280, 140), listOf("logX", "logY", "logW", "logH").map { json[it].asInt })

        // Thirty more lines push the earlier "no effect" line out of the visible rows, so it must
        // be gone from the HUD.
        repeat(30) { feed("Pikachu used Growl!") }
        assertTrue(!drawn(Host.renderHud()).contains("no effect"))
        // Scrolling by 10.0 over the widget brings the old line back; scrollLines must land
        // between 1 and 29, not jump to the top or stay at 0.
        screen.method_25401(700.0, 400.0, 0.0, 10.0)
        assertTrue(drawn(Host.renderHud()).contains("no effect"))
        assertTrue(BattleLogWidget.scrollLines in 1 until 30, "${BattleLogWidget.scrollLines}")

        Host.press("key.eclipse_battle_hud.open_log"); Host.tick(1)
        assertNull(client.field_1755)
    }

    @Test
    fun `HP rows merge into their own move line only`() {
        StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), StandinBattles.species("Geodude", ElementalTypes.ROCK))
        feed("Turn 1")
        // clear drops the Turn 1 line, so the expected list below starts with the first move line.
        BattleLogManager.clear()
        // damage after its move line folds into it
        feed("Pikachu used Thunderbolt!")
        BattleLogManager.addHpChange("Geodude", 40, false, causeMoveName = "Thunderbolt", causeUserName = "Pikachu")
        // damage before its move line is pulled in when the line arrives
        BattleLogManager.addHpChange("Pikachu", 12, false, rawAmount = 9, causeMoveName = "Tackle")
        feed("Geodude used Tackle!")
        // damage caused by another move stays on its own row, and the next move line leaves it
        BattleLogManager.addHpChange("Geodude", 5, false, causeMoveName = "Quick Attack")
        // Quick Attack never gets a line, so its 5% row stays apart and the Thunder Shock line
        // gets no HP suffix.
        feed("Pikachu used Thunder Shock!")
        // an effect row waits for the next line; a heal is its own row; zero is dropped
        BattleLogManager.addHpChange("Geodude", 6, false, causeEffectId = "brn")
        BattleLogManager.addHpChange("Pikachu", 0, true)
        // Neither the held burn row nor the zero heal is in the log yet.
        assertTrue(texts().none { it.contains("burn") })
        // The Harden line lets the held burn row in right after itself, and the effect id brn is
        // shown as "— burn".
        feed("Geodude used Harden!")
        BattleLogManager.addHpChange("Pikachu", 10, true)
        assertEquals(listOf(
            "Pikachu used Thunderbolt! → Geodude took 40%",
            "Geodude used Tackle! → Pikachu took 9 (12%)",
            "Geodude took 5%",
            "Pikachu used Thunder Shock!",
            "Geodude used Harden!",
            "Geodude took 6% — burn",
            "Pikachu healed 10%",
        ), texts())
        // A merged row is of kind HP, and a move line from the opposing Pokemon, Geodude, is
        // marked FOE.
        assertEquals(BattleLogManager.Kind.HP, BattleLogManager.all()[0].kind)
        assertEquals(BattleLogManager.ActionSide.FOE, BattleLogManager.all()[1].actionSide)
    }
}
