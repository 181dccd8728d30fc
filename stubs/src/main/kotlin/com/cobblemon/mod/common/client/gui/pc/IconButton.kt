// Stand-in for Cobblemon's PC icon button (sort, options): a button drawn as a plain box, drawn and hit at half the given size.
package com.cobblemon.mod.common.client.gui.pc

import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_4185

class IconButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    val resource: class_2960,
    val altResource: class_2960,
    val tooltipKey: String,
    val id: String,
    onPress: () -> Unit,
) : class_4185(x, y, width / 2, height / 2, class_2561.method_43471(tooltipKey), { onPress() }, class_4185.field_40754) {
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Draws a flat box, ignoring resource and altResource, which Cobblemon's button draws.
        val color = if (method_49606()) 0xFFC0C0C0.toInt() else 0xFF808080.toInt()
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, color)
    }
}
