// Stand-in for Cobblemon's battle message pane: keeps the battle's message lines and draws them.
package com.cobblemon.mod.common.client.gui.battle.widgets

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

class BattleMessagePane(val messages: List<class_2561>) {
    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        renderWidget(context, mouseX, mouseY, delta)
    }

    /** The last lines, oldest first, bottom left. */
    fun renderWidget(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val font = class_310.method_1551().field_1772
        // Draws just the last six lines and cannot scroll, unlike Cobblemon's scrollable pane.
        val shown = messages.takeLast(LINES)
        val top = class_310.method_1551().method_22683().method_4502() - 10 - shown.size * font.field_2000
        shown.forEachIndexed { i, line -> context.method_51439(font, line, 12, top + i * font.field_2000, 0xFFFFFF, false) }
    }

    private companion object {
        const val LINES = 6
    }
}
