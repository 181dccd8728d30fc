// Stand-in for Cobblemon's party HUD overlay: only what this mod calls.
package com.cobblemon.mod.common.client.gui

import net.minecraft.class_310

class PartyOverlay {
    companion object {
        /** The party HUD shows only while no screen is open. */
        fun canRender(): Boolean = class_310.method_1551().field_1755 == null
    }
}
