// Stand-in for Cobblemon's PC storage widget (box and party slots): only what this mod reads.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.storage.ClientPC

class StorageWidget(val pcGui: PCGUI, val pc: ClientPC) {
    /** True once the PC screen has finished its init. */
    var screenLoaded = false

    /** The slot being carried by the cursor, if any. */
    var grabbedSlot: StorageSlot? = null

    /** Index of the open box; changing it lays out that box's slots. */
    var box: Int = 0
        set(value) {
            field = value
            boxSlots = buildBoxSlots()
        }

    private var boxSlots: List<StorageSlot> = buildBoxSlots()
    private val partySlots: List<StorageSlot> =
        CobblemonClient.storage.party.slots.indices.map { i -> StorageSlot(PARTY_X, PARTY_Y + i * StorageSlot.SIZE, this) { CobblemonClient.storage.party.slots.getOrNull(i) } }

    /** Drops the carried slot. */
    fun resetSelected() {
        grabbedSlot = null
    }

    /** Six columns of five rows, read from the box as it is now. */
    private fun buildBoxSlots(): List<StorageSlot> {
        val current = pc.boxes.getOrNull(box) ?: return emptyList()
        return current.slots.indices.map { i ->
            StorageSlot(BOX_X + (i % 6) * StorageSlot.SIZE, BOX_Y + (i / 6) * StorageSlot.SIZE, this) { current.slots.getOrNull(i) }
        }
    }

    private companion object {
        const val BOX_X = 150
        const val BOX_Y = 60
        const val PARTY_X = 40
        const val PARTY_Y = 60
    }
}
