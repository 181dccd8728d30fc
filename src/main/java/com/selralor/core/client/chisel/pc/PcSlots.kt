package com.selralor.core.client.chisel.pc

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.StorageSlot
import com.cobblemon.mod.common.client.gui.pc.StorageWidget
import com.cobblemon.mod.common.pokemon.Pokemon
import java.lang.reflect.Field
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Slot reading shared by the aggregate tooltip and the inline icons.
 *
 * The slots come from [StorageWidget]'s private fields through reflection. A failure
 * drops the reading, not the PC screen.
 *
 * Slots that don't render ([StorageSlot.shouldRender]) are left out.
 */
@Environment(EnvType.CLIENT)
object PcSlots {

    /** A visible slot with its Pokémon and its position on screen. */
    class VisibleSlot(
        val slot: StorageSlot,
        val pokemon: Pokemon,
        val x: Int,
        val y: Int,
    )

    /**
     * Looked up once. If the field is missing the value is null, and collect adds nothing for it.
     */
    private val boxSlotsField by lazy { field("boxSlots") }
    private val partySlotsField by lazy { field("partySlots") }

    private fun field(name: String): Field? = runCatching {
        StorageWidget::class.java.getDeclaredField(name).apply { isAccessible = true }
    }.getOrNull()

    /** Visible slots: the open box and the party tab. */
    fun visible(pc: PCGUI): List<VisibleSlot> {
        // Any failure reading storage yields an empty list instead of an error.
        val storage = runCatching { pc.storage }.getOrNull() ?: return emptyList()
        // 36 is only the starting capacity, and the list grows past it.
        val out = ArrayList<VisibleSlot>(36)
        // Box slots are read only after the screen has loaded.
        if (storage.screenLoaded) collect(storage, boxSlotsField, out)
        if (pc.configuration.showParty) collect(storage, partySlotsField, out)
        return out
    }

    /** Whether a Pokémon is being held in the PC. */
    fun isDragging(pc: PCGUI): Boolean = runCatching { pc.storage.grabbedSlot != null }.getOrDefault(false)

    private fun collect(storage: StorageWidget, field: Field?, out: MutableList<VisibleSlot>) {
        // A null field, a failed read or a value that is not a List adds nothing.
        val list = runCatching { field?.get(storage) as? List<*> }.getOrNull() ?: return
        // The copy avoids a ConcurrentModificationException if the list changes during iteration.
        for (slot in list.toList()) {
            if (slot is StorageSlot) {
                // Empty slots are skipped before the render check.
                val pokemon = slot.pokemon ?: continue
                if (slot.shouldRender()) out.add(VisibleSlot(slot, pokemon, slot.method_46426(), slot.method_46427()))
            }
        }
    }
}
