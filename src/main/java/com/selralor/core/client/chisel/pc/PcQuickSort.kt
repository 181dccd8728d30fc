/*
 * Sorts the open PC box when the configured key or mouse button is pressed, and can add extra sort
 * buttons to the PC screen. handle checks the config and drag state, then matches the configured
 * mode name against the server payload modes first. A match is sent as a PcSortPayload; any other
 * name is treated as a Cobblemon sort mode and sent through a SortPCBoxPacket built by reflection.
 * addSortButtons uses reflected PCGUI fields to append one IconButton per payload mode, each of
 * which calls the same server path.
 */
package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.api.pokemon.PokemonSortMode
import com.cobblemon.mod.common.client.gui.pc.IconButton
import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.net.messages.server.storage.pc.SortPCBoxPacket
import com.selralor.battlehud.net.PcSortPayload
import com.selralor.core.client.chisel.config.ChiselConfigs
import java.lang.reflect.Constructor
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.class_2960
import net.minecraft.class_3675
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * PC box sorting from a configurable key, using Cobblemon's own sort packet
 * for its modes and the server payload for the extra modes, plus extra sort buttons.
 */
@Environment(EnvType.CLIENT)
object PcQuickSort {

    /**
     * Cobblemon names come first, then payload names; handle matches these case-insensitively and
     * checks payload modes first, so a name found in both enums goes to the server payload.
     */
    val MODES: List<String> =
        PokemonSortMode.entries.map { it.name } + PcSortPayload.Mode.entries.map { it.name }

    private const val OPTION_ROW_Y = 31
    private const val OPTION_ROW_START_X = 92
    private const val OPTION_BUTTON_SPACING = 12
    private const val PC_WIDTH = 349
    private const val PC_HEIGHT = 205

    /**
     * True only when the server accepts the payload channel; an exception counts as false, which
     * disables both sortOnServer and the extra buttons.
     */
    fun serverSorts() = runCatching { ClientPlayNetworking.canSend(PcSortPayload.ID) }.getOrDefault(false)

    /**
     * If the configured name throws or resolves to null, the middle mouse button is used instead.
     */
    fun key(): class_3675.class_306 = runCatching { class_3675.method_15981(ChiselConfigs.cfg.quickSortKey) }
        .getOrNull() ?: class_3675.class_307.field_1672.method_1447(GLFW.GLFW_MOUSE_BUTTON_MIDDLE)

    fun handle(pc: PCGUI, key: class_3675.class_306): Boolean {
        // key() is recomputed on every press, so a config change applies without reopening the
        // screen.
        if (!ChiselConfigs.cfg.quickSort || key != key()) return false
        if (PcSlots.isDragging(pc)) return false

        val modeName = ChiselConfigs.cfg.quickSortMode
        val mode = PcSortPayload.Mode.entries.firstOrNull { it.name.equals(modeName, true) }
        if (mode == null) {
            val sort = PokemonSortMode.entries.firstOrNull { it.name.equals(modeName, true) }
                ?: PokemonSortMode.POKEDEX_NUMBER
            return sortWithCobblemon(pc, sort)
        }
        return sortOnServer(pc, mode, class_437.method_25442())
    }

    /**
     * Looked up once; if the four-argument constructor is absent, this stays null and the
     * Cobblemon path returns false from then on.
     */
    private val packetConstructor: Constructor<SortPCBoxPacket>? by lazy {
        runCatching {
            SortPCBoxPacket::class.java.getDeclaredConstructor(
                UUID::class.java, Int::class.javaPrimitiveType, PokemonSortMode::class.java, Boolean::class.javaPrimitiveType
            ).also { it.isAccessible = true }
        }.getOrNull()
    }

    private fun sortWithCobblemon(pc: PCGUI, mode: PokemonSortMode): Boolean {
        val ctor = packetConstructor ?: return false
        val storage = runCatching { pc.storage }.getOrNull() ?: return false
        storage.resetSelected()
        ctor.newInstance(pc.pc.uuid, storage.box, mode, class_437.method_25442()).sendToServer()
        // Returning true makes PcScreenHooks cancel the input that triggered the sort.
        return true
    }

    fun sortOnServer(pc: PCGUI, mode: PcSortPayload.Mode, descending: Boolean): Boolean {
        if (!serverSorts()) return false
        val storage = runCatching { pc.storage }.getOrNull() ?: return false
        storage.resetSelected()
        ClientPlayNetworking.send(PcSortPayload(storage.box, mode.id, descending))
        return true
    }

    private val optionButtonsField by lazy {
        runCatching { PCGUI::class.java.getDeclaredField("optionButtons").also { it.isAccessible = true } }.getOrNull()
    }

    private val displayOptionsField by lazy {
        runCatching { PCGUI::class.java.getDeclaredField("displayOptions").also { it.isAccessible = true } }.getOrNull()
    }

    fun addSortButtons(pc: PCGUI) {
        if (!ChiselConfigs.cfg.extraSortButtons || !serverSorts()) return
        val buttons = runCatching {
            optionButtonsField?.get(pc) as? MutableList<Any>
        }.getOrNull() ?: return
        // A null field or a failed read counts as not visible.
        val visible = runCatching { displayOptionsField?.getBoolean(pc) }.getOrNull() ?: false
        // Centres the fixed 349x205 PC frame, e.g. a 427-wide screen gives baseX = (427 - 349) / 2
        // = 39.
        val baseX = (pc.field_22789 - PC_WIDTH) / 2
        val baseY = (pc.field_22790 - PC_HEIGHT) / 2
        // Starts after one 12-pixel slot per built-in sort mode; with N modes the first extra
        // button sits at baseX + 92 + 12N.
        var x = baseX + OPTION_ROW_START_X + OPTION_BUTTON_SPACING * PokemonSortMode.entries.size

        for (mode in PcSortPayload.Mode.entries) {
            val lower = mode.name.lowercase()
            val button = IconButton(
                x, baseY + OPTION_ROW_Y, 20, 20,
                class_2960.method_60655("eclipse_core_client", "textures/gui/pc/pc_button_sort_$lower.png"),
                class_2960.method_60655("eclipse_core_client", "textures/gui/pc/pc_button_sort_${lower}_reverse.png"),
                "ui.sort.$lower", "sort_$lower"
            ) { sortOnServer(pc, mode, class_437.method_25442()) }
            // New buttons copy the current display-options state, so they start hidden unless that
            // row is shown.
            button.field_22764 = visible
            buttons.add(button)
            // Registered both in PCGUI's option list and in the screen's widget list.
            Screens.getButtons(pc).add(button)
            x += OPTION_BUTTON_SPACING
        }
    }
}
