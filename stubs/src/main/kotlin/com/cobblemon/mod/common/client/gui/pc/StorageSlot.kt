// Stand-in for a Cobblemon PC slot button: only what this mod reads.
package com.cobblemon.mod.common.client.gui.pc

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_4185

class StorageSlot(x: Int, y: Int, private val parent: StorageWidget, private val read: () -> Pokemon?) :
    class_4185(x, y, SIZE, SIZE, class_2561.method_43473(), { }, class_4185.field_40754) {

    /** The Pokémon in this slot now, or null when empty. */
    val pokemon: Pokemon? get() = read()

    /** A carried slot is drawn at the cursor, not in place. */
    fun shouldRender(): Boolean = parent.grabbedSlot !== this

    fun isHovered(mouseX: Int, mouseY: Int): Boolean =
        mouseX >= method_46426() && mouseX < method_46426() + SIZE && mouseY >= method_46427() && mouseY < method_46427() + SIZE

    companion object {
        const val SIZE = 25
    }
}
