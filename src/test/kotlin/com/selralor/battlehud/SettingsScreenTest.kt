/*
 * Checks how client config files load, repair themselves and save, and that one settings screen
 * reaches all of them. The companion writes partial and damaged files before the host starts, so
 * the first test sees exactly what loading made of them. The second test opens the screen by key
 * and through Mod Menu, edits entries and saves, which overwrites those files. The order
 * annotations exist because the second test changes the files and state that the first test
 * inspects.
 */
package com.selralor.battlehud

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selralor.battlehud.client.config.BattleHudClientConfigs
import com.selralor.battlehud.client.config.ModMenuIntegration
import com.selralor.core.client.chisel.config.AlertsConfigs
import com.selralor.core.client.chisel.config.ChiselConfigs
import com.selralor.core.client.grapple.GrappleClientConfigs
import java.io.File
import me.shedaniel.clothconfig2.gui.ClothConfigScreen
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import standin.Host

/**
 * Without this orderer the saving test could run first, and the load checks would then read saved
 * values.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class SettingsScreenTest {
    companion object {
        private const val RUN = "target/test-run/SettingsScreenTest"
        private fun file(path: String) = File("$RUN/config/$path")
        private fun json(path: String): JsonObject = JsonParser.parseString(file(path).readText()).asJsonObject

        /** Config files as a user might leave them, before the mod starts. */
        @BeforeAll @JvmStatic
        fun files() {
            // Deleting first keeps files from an earlier run from hiding what loading does.
            File(RUN).deleteRecursively()
            // Only two keys are given, so every other key must come from defaults.
            file("eclipse-battle-hud/client.json").apply { parentFile.mkdirs(); writeText("""{"theme":"red","logW":300}""") }
            // This mkdirs also creates the folder that the next line writes into.
            file("eclipse-core-client/grapple.json").apply { parentFile.mkdirs(); writeText("{ not json") }
            // The file holds valid JSON, but an array rather than an object.
            file("eclipse-core-client/pokemon-tools.json").writeText("[1, 2]")
            Host.start(RUN)
        }
    }

    @Test @Order(1)
    fun `config files - missing keys take defaults, unreadable and non-object files fall back`() {
        val cfg = BattleHudClientConfigs.cfg
        // theme and logW keep the file's values, while enabled and logH take the defaults true and
        // 120.
        assertEquals(listOf("red", "300", "true", "120"), listOf(cfg.theme, "${cfg.logW}", "${cfg.enabled}", "${cfg.logH}"))
        assertTrue(GrappleClientConfigs.cfg.clientSideGrapple)
        assertEquals("{ not json", file("eclipse-core-client/grapple.json").readText()) // left for the user, not overwritten
        assertTrue(ChiselConfigs.entry.config.pcTooltips)
        // The array was replaced on disk by a default object that has pcTooltips.
        assertTrue(json("eclipse-core-client/pokemon-tools.json").has("pcTooltips")) // defaults written back
        assertFalse(file("eclipse-core-client/pokemon-alerts.json").exists())
        // Reading cfg alone triggers the write of the missing file.
        AlertsConfigs.cfg // first read of a missing file writes the defaults
        assertTrue(file("eclipse-core-client/pokemon-alerts.json").isFile)
    }

    @Test @Order(2)
    fun `key opens the settings screen, Mod Menu too, saving writes every config file`() {
        val client = class_310.method_1551()
        // The key press followed by a tick opens the screen as the current one.
        Host.press("key.eclipse_core_client.open_settings"); Host.tick(1)
        val screen = client.field_1755 as ClothConfigScreen
        assertTrue(listOf("Features", "PC Tooltips", "PC Icons", "PC Tools", "Dungeons").all { screen.standinCategory(it) != null })
        // Mod Menu builds its screen with the open screen as parent, and assertSame checks that it
        // is passed through unchanged.
        val fromMenu = ModMenuIntegration().getModConfigScreenFactory().create(screen) as ClothConfigScreen
        assertSame(screen, fromMenu.standinParent())

        @Suppress("UNCHECKED_CAST")
        fun <T> set(name: String, v: T) = (screen.standinEntry(name) as me.shedaniel.clothconfig2.api.AbstractConfigListEntry<T>).standinSetValue(v)
        set("Enabled (master)", false)
        set("Theme", "Forest Green")
        set("Show tooltip on hover", false)
        set("Grapple: show key hints", false)
        // Saving returns true and writes all three files checked below.
        assertTrue(screen.standinSave())

        val hud = json("eclipse-battle-hud/client.json")
        // logW keeps the 300 from the original file across the save.
        assertEquals(listOf("false", "green", "300"), listOf(hud["enabled"].asString, hud["theme"].asString, hud["logW"].asString))
        assertFalse(json("eclipse-core-client/pokemon-tools.json")["pcTooltips"].asBoolean)
        assertFalse(json("eclipse-core-client/grapple.json")["showHints"].asBoolean)
        // The in-memory config follows the save too.
        assertFalse(BattleHudClientConfigs.cfg.enabled)
    }
}
