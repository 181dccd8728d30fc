/*
 * Exercises the PC tools added to Cobblemon's PC screen, starting from an emptied run folder so
 * the bookmark file and the wallpaper pack do not exist yet. The checks cover per-server box
 * bookmarks saved as JSON, extra sort buttons that send a sort payload, Ctrl-click wallpaper
 * apply-all, and the slot badges and hover tooltip. A single ClientPC is shared across several
 * screens opened through open(). Each step therefore sees the bookmarks and wallpapers left by the
 * step before it.
 */
package com.selralor.chisel

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.client.gui.pc.IconButton
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.net.messages.server.storage.pc.RequestChangePCBoxWallpaperPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import standin.StandinBattles
import com.selralor.battlehud.net.PcSortPayload
import com.selralor.core.client.chisel.pc.PcButton
import java.io.File
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_642
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.StandinServer

/** The PC tools on Cobblemon's PC screen and the built-in wallpaper packs. */
class PcToolsTest {
    /**
     * The run folder doubles as the game directory, so pc.json and the resourcepacks folder
     * asserted below live under it.
     */
    private val run = "target/test-run/PcToolsTest"
    private val client = class_310.method_1551()

    /**
     * The current screen is closed before the server entry changes, so the new PCGUI builds its
     * buttons from that server's saved bookmarks.
     */
    private fun open(server: String, pc: ClientPC): PCGUI {
        client.method_1507(null)
        client.standinServerEntry = class_642(server)
        return PCGUI(pc).also { client.method_1507(it) }
    }

    /**
     * Only PcButton instances are kept, never Cobblemon's own IconButtons. The test relies on this
     * order: the first is the bookmark toggle, and the last is the newest bookmark tab.
     */
    private fun pcButtons(gui: PCGUI) = Screens.getButtons(gui).filterIsInstance<PcButton>()

    @Test
    fun `bookmarks per world, quick sort, wallpaper apply-all, folder, badges and tooltip`() {
        File(run).deleteRecursively()
        Host.start(run)
        // Joining with the pc_sort channel declared gives the sort buttons a channel to send on,
        // so their payloads are recorded.
        Host.join("eclipse_battle_hud:pc_sort")
        assertEquals(listOf("eclipse_core_client:wallpapers_default", "eclipse_core_client:wallpapers_pride"),
            ResourceManagerHelper.standinBuiltinPacks().map { it.id().toString() })

        val pc = ClientPC(boxCount = 4)
        // Shiny, a 1.8 scale and 31 in every permanent IV give this Pokemon all three slot badges
        // checked at the end.
        val eevee = Pokemon(StandinBattles.species("Eevee", ElementalTypes.NORMAL), 20).apply {
            shiny = true; scaleModifier = 1.8f; originalTrainerName = "Ash"
            Stats.PERMANENT.forEach { ivs[it] = 31 }
        }
        pc.boxes[0].slots[0] = eevee
        val gui = open("mc.example.net", pc)
        // Opening the PC screen writes the custom wallpaper pack's pack.mcmeta into the run's
        // resourcepacks folder.
        assertTrue(File(run, "resourcepacks/Eclipse Custom PC Wallpapers/pack.mcmeta").isFile)

        // Bookmark box 3, then its tab leads back to it; saved for this server only.
        gui.storage.box = 2
        pcButtons(gui).first().standinPress()
        val saved = File(run, "config/eclipse-core-client/worlds/mp-mc.example.net/pc.json")
        // Box indexes are zero-based, so box 3 is saved as 2. Pulling every digit run out of the
        // file proves that exactly one bookmark, index 2, was stored for this server.
        assertEquals(listOf("2"), Regex("\\d+").findAll(saved.readText()).map { it.value }.toList())
        // The tab is captured before navigating away, so the later press tests the tab itself
        // rather than the current box.
        val tab = pcButtons(gui).last()
        pcButtons(gui)[1].standinPress()
        assertEquals(0, gui.storage.box)
        tab.standinPress()
        assertEquals(2, gui.storage.box)
        // The other server has no bookmarks, so only the two base buttons appear. Reopening the
        // first server brings back its tab as a third button.
        assertEquals(2, pcButtons(open("other.example.net", pc)).size)
        val again = open("mc.example.net", pc)
        assertEquals(3, pcButtons(again).size)

        // Extra sort buttons send the server sort for the open box; shift sorts descending.
        again.storage.box = 1
        // The shift flag is read when the button is pressed, so it must be cleared before the size
        // sort to get an ascending sort.
        class_437.standinShiftDown = true
        Screens.getButtons(again).filterIsInstance<IconButton>().single { it.id == "sort_ivs" }.standinPress()
        class_437.standinShiftDown = false
        Screens.getButtons(again).filterIsInstance<IconButton>().single { it.id == "sort_size" }.standinPress()
        // Both payloads name open box 1 and carry the descending flag from the shift state. The
        // second value tells the IV sort from the size sort.
        assertEquals(listOf(PcSortPayload(1, 0, true), PcSortPayload(1, 1, false)),
            StandinServer.sentOn("eclipse_battle_hud:pc_sort").map { StandinServer.decode<PcSortPayload>(it) })

        // Ctrl-click on a wallpaper applies it to every other box; the click's own change does the open one.
        val pink = class_2960.method_60655("cobblemon", "textures/gui/pc/wallpaper/pink.png")
        val entry = again.standinOpenWallpapers().standinAdd(pink)
        class_437.standinControlDown = true
        // The click lands 2 pixels inside the added picker entry so that it hits that entry.
        again.standinMouseClicked(entry.x + 2.0, entry.y + 2.0, 0)
        class_437.standinControlDown = false
        val packets = NetworkPacket.standinSent.filterIsInstance<RequestChangePCBoxWallpaperPacket>()
        // With box 1 open, apply-all sends packets only for the other boxes: 0, 2 and 3.
        assertEquals(listOf(0, 2, 3), packets.map { it.boxNumber })
        assertTrue(packets.all { it.pcId == pc.uuid && it.wallpaper == pink && it.altWallpaper == null })
        // The local boxes are updated as well, while the open box keeps its previous wallpaper
        // here.
        assertEquals(listOf(pink, pc.boxes[1].wallpaper, pink, pink), pc.boxes.map { it.wallpaper })
        assertTrue(pc.boxes[1].wallpaper != pink)

        // Slot badges (shiny, high IVs, extreme size) and the hover tooltip over box slot 1.
        again.storage.box = 0
        val ctx = class_332()
        // A mouse position of (160, 70) hovers box slot 1, so this render also draws that slot's
        // tooltip.
        again.standinRender(ctx, 160, 70, 0f)
        val badges = ctx.standinTextures.filter { it.texture().method_12832().contains("icon") }
            .map { "${it.texture().method_12832().substringAfterLast('/')}@${it.x1()},${it.y1()}" }
        // The badges stack at x 151, five pixels apart vertically, in the order shiny, IVs, size.
        assertEquals(listOf("icon_shiny.png@151,66", "icon_ivs.png@151,71", "icon_size.png@151,76"), badges)
        val text = ctx.standinStrings.map { it.text() }
        assertTrue(text.any { it.contains("Eevee Lv. 20 ★") }, text.toString())
        assertTrue("OT: Ash" in text, text.toString())
    }
}
