package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7919
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * PC box bookmarks.
 *
 * Adds a bookmark toggle, a home button and a row of tabs for the bookmarked
 * boxes to the PC screen. Each is a [PcButton] added straight to the screen
 * through the Fabric screen API. Bookmarks are stored per world.
 */
@Environment(EnvType.CLIENT)
object PcBookmarks {
    /** Maximum number of bookmarks. */
    const val MAX = 5

    /** Top-left of the bookmark button, relative to the PC screen origin. */
    private const val BOOKMARK_X = 239
    private const val BOOKMARK_Y = 12
    /** Top-left of the home button, relative to the PC screen origin. */
    private const val HOME_X = 90
    private const val HOME_Y = 12
    /** First tab position, relative to the PC screen origin. */
    private const val TAB_X = 80
    private const val TAB_Y = -5
    /** Horizontal gap between chisel tabs. */
    private const val TAB_SPACING = 2
    /** PC screen size, for centering the origin. */
    private const val PC_WIDTH = 349
    private const val PC_HEIGHT = 205

    private val BOOKMARK_SPRITE = tex("pc_button_bookmark")
    private val HOME_SPRITE = tex("pc_button_home")
    private val TAB_SPRITE = tex("pc_button_tab")

    private fun tex(name: String) =
        class_2960.method_60655("eclipse_core_client", "textures/gui/pc/$name.png")

    private val LOGGER: Logger = LoggerFactory.getLogger("eclipse-pokemon-tools")
    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()

    @Environment(EnvType.CLIENT)
    private class Data(var bookmarks: MutableList<Int>? = ArrayList())

    /** Bookmarked box indexes. */
    private var bookmarks: MutableList<Int> = ArrayList()

    /** File the bookmarks are currently loaded from. */
    private var loadedFor: Path? = null

    /** Currently shown tab buttons (removed again on rebuilds). */
    private val tabButtons = ArrayList<PcButton>()

    /** The bookmark toggle, kept so onRender can flip its look. */
    private var bookmarkButton: PcButton? = null

    /** Adds the bookmark + home buttons and the tab row to the PC screen. */
    fun onInit(pc: PCGUI) {
        // Without a world or server key there is nowhere to store bookmarks, so no buttons are
        // added at all.
        val dataFile = dataFile() ?: return
        // Reloads only when the world file changes; the previous world's list is saved first.
        load(dataFile)
        // Drops references left from an earlier screen so rebuildTabs does not try to remove them
        // from this screen's list.
        tabButtons.clear()

        // Origin of the centered PC screen.
        val ox = (pc.field_22789 - PC_WIDTH) / 2
        // A 427-wide window gives ox = (427 - 349) / 2 = 39. The offset goes negative when the
        // window is smaller than the PC.
        val oy = (pc.field_22790 - PC_HEIGHT) / 2
        val buttons = Screens.getButtons(pc)

        // 15x30 sheets: idle frame on top, lit frame below.
        val bookmark = PcButton(
            ox + BOOKMARK_X, oy + BOOKMARK_Y, BOOKMARK_SPRITE, 15, 30,
            idleTooltip = class_7919.method_47407(class_2561.method_43470("Bookmark this box")),
            toggledTooltip = class_7919.method_47407(class_2561.method_43470("Remove bookmark")),
            toggled = currentBox(pc) in bookmarks,
            onPress = { toggle(pc, ox, oy) },
        )
        buttons.add(bookmark)
        bookmarkButton = bookmark

        buttons.add(PcButton(
            ox + HOME_X, oy + HOME_Y, HOME_SPRITE, 15, 30,
            idleTooltip = class_7919.method_47407(class_2561.method_43470("Go to box 1")),
            onPress = { pc.storage.box = 0 },
        ))

        rebuildTabs(pc, ox, oy)
    }

    /** Cheap per-frame update so the bookmark icon follows the open box. */
    fun onRender(pc: PCGUI) {
        // Runs every frame so box changes from arrows, tabs or home also update the icon.
        bookmarkButton?.toggled = currentBox(pc) in bookmarks
    }

    /** Saves the bookmarks and drops the button references. */
    fun onClose() {
        loadedFor?.let(::save)
        tabButtons.clear()
        bookmarkButton = null
    }

    private fun currentBox(pc: PCGUI): Int =
        runCatching { pc.storage.box }.getOrDefault(-1)

    private fun toggle(pc: PCGUI, ox: Int, oy: Int) {
        val box = currentBox(pc)
        if (box < 0) return
        // A successful remove is the un-bookmark. Otherwise the box is added, unless MAX is
        // reached, in which case the press does nothing.
        if (!bookmarks.remove(box)) {
            if (bookmarks.size >= MAX) return
            bookmarks.add(box)
        }
        // Saved on every change, not only on close.
        loadedFor?.let(::save)
        rebuildTabs(pc, ox, oy)
    }

    /** Replaces the tab row with one button per bookmark still valid. */
    private fun rebuildTabs(pc: PCGUI, ox: Int, oy: Int) {
        val buttons = Screens.getButtons(pc)
        // Only this row's own tabs are removed; other buttons on the screen stay.
        buttons.removeAll(tabButtons.toSet())
        tabButtons.clear()

        val boxes = pc.pc.boxes
        var x = ox + TAB_X
        for (index in bookmarks) {
            // Indexes past the current box count stay stored but get no tab.
            if (index !in boxes.indices) continue
            val customName = boxes[index].name
            // Unnamed boxes use the translated title with a 1-based number, so index 0 shows as
            // box 1.
            val boxName = customName?.method_27661() ?: class_2561.method_43469("cobblemon.ui.pc.box.title", index + 1)
            val label = class_2561.method_43473()
                .method_10852(boxName)
                .method_27694 { it.method_27704(CobblemonResources.DEFAULT_LARGE) }
                .method_27692(class_124.field_1067)
            val tab = PcButton(
                x, oy + TAB_Y, TAB_SPRITE, 35, 20, label,
                idleTooltip = class_7919.method_47407(
                    class_2561.method_43473().method_10852(boxName)
                        .method_10852(class_2561.method_43470(" (box ${index + 1})"))
                ),
                onPress = { pc.storage.box = index },
            )
            tabButtons.add(tab)
            buttons.add(tab)
            // Tabs are 35 wide, so x advances 37 per tab. Five tabs span TAB_X to TAB_X + 183.
            x += TAB_SPACING + tab.method_25368()
        }
    }

    /** Per-world file: the single-player level name, else the server address. */
    private fun dataFile(): Path? {
        val mc = class_310.method_1551()
        // The single-player level name takes precedence over the server address. The sp-/mp-
        // prefixes keep the two kinds of key apart.
        val key = mc.method_1576()?.method_27728()?.method_150()?.let { "sp-$it" }
            ?: mc.method_1558()?.field_3761?.let { "mp-$it" }
            ?: return null
        // Keeps the key usable as a directory name, e.g. "mp-host:25565" becomes "mp-host_25565".
        val safe = key.replace("[^a-zA-Z0-9._-]".toRegex(), "_")
        return FabricLoader.getInstance().configDir
            .resolve("eclipse-core-client")
            .resolve("worlds")
            .resolve(safe)
            .resolve("pc.json")
    }

    private fun load(file: Path) {
        if (loadedFor == file) return
        loadedFor?.let(::save)
        loadedFor = file
        // A missing, unreadable or malformed file yields an empty list. Duplicates are dropped and
        // only the first MAX entries are kept.
        bookmarks = runCatching {
            if (Files.exists(file)) {
                // fromJson gives null for an empty file, and the bookmarks field may itself be
                // null.
                GSON.fromJson(Files.readString(file), Data::class.java)?.bookmarks
            } else {
                null
            }
        }.getOrNull()?.distinct()?.take(MAX)?.toMutableList() ?: ArrayList()
    }

    /**
     * Write failures are logged, never thrown, so closing or toggling is not interrupted.
     */
    private fun save(file: Path) {
        runCatching {
            Files.createDirectories(file.parent)
            Files.writeString(file, GSON.toJson(Data(bookmarks.toMutableList())))
        }.onFailure { LOGGER.warn("[pokemon-tools] could not save PC bookmarks", it) }
    }
}
