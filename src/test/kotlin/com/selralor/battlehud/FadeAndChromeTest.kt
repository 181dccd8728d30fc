/*
 * Checks that moving during a battle fades the battle HUD out and that showing the battle GUI
 * brings it back, timing both fades with sleeps between renders. It also checks that the texture
 * registered under Cobblemon's battle run-button id is swapped for a themed one while battle
 * chrome is on. The companion wipes the run directory and starts the host once, so the config
 * starts fresh and the first chrome check sees the blue set.
 */
package com.selralor.battlehud

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import standin.StandinBattles
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.hud.BattleHudFade
import net.minecraft.class_1049
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import standin.Host

class FadeAndChromeTest {
    companion object {
        @BeforeAll @JvmStatic
        fun start() { File("target/test-run/FadeAndChromeTest").deleteRecursively(); Host.start("target/test-run/FadeAndChromeTest") }
    }
    private val client = class_310.method_1551()
    private fun hudText() = Host.renderHud().standinStrings.joinToString("") { it.text }

    @Test
    fun `walking in battle fades the HUD, the battle screen brings it back`() {
        StandinBattles.playerBattle(StandinBattles.species("Pikachu", ElementalTypes.ELECTRIC), StandinBattles.species("Geodude", ElementalTypes.ROCK))
        val player = client.field_1724!!
        Host.tick(2)
        assertTrue(hudText().contains("Battle Log"))
        // A velocity of 0.3 for one tick and then zero counts as walking; isFaded is true at once,
        // but the text only goes after the fade-out frames.
        player.method_18799(class_243(0.3, 0.0, 0.0)); Host.tick(1)
        player.method_18799(class_243(0.0, 0.0, 0.0)); Host.tick(1)
        assertTrue(BattleHudFade.isFaded())
        // One render before the sleep and one 300 ms later span the whole 260 ms fade-out.
        hudText(); Thread.sleep(300) // the fade-out takes 260 ms of frames
        assertFalse(hudText().contains("Battle Log"))
        // Showing BattleGUI for a single tick clears the fade, and it stays cleared after the
        // screen is closed again.
        client.method_1507(BattleGUI()); Host.tick(1); client.method_1507(null)
        assertFalse(BattleHudFade.isFaded())
        hudText(); Thread.sleep(200) // the fade-in takes 150 ms
        assertTrue(hudText().contains("Battle Log"))
    }

    @Test
    fun `battle chrome textures follow the theme each tick and go when switched off`() {
        val run = class_2960.method_60655("cobblemon", "textures/gui/battle/battle_menu_run.png")
        // applied returns the location of the texture held under the run-button id, or null when
        // nothing of type class_1049 is held there.
        fun applied() = (client.field_1764.standinTextures[run] as class_1049?)?.standinLocation()?.toString()
        Host.tick(1)
        assertEquals("eclipse_battle_hud:textures/gui/battle_chrome/blue/menu_run.png", applied())
        // Config changes show only after the next tick: "red" changes the folder in the path, and
        // battleChrome false removes the replacement.
        BattleHudClientConfigs.client.update { it.copy(theme = "red") }; Host.tick(1)
        assertEquals("eclipse_battle_hud:textures/gui/battle_chrome/red/menu_run.png", applied())
        BattleHudClientConfigs.client.update { it.copy(battleChrome = false) }; Host.tick(1)
        assertNull(applied())
    }
}
