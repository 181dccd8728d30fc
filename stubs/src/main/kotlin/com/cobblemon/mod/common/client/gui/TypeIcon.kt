// Stand-in for Cobblemon's elemental type icon widget: paints each type as a plain box.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.api.types.ElementalType
import net.minecraft.class_332

class TypeIcon(
    val x: Number,
    val y: Number,
    val type: ElementalType,
    val secondaryType: ElementalType? = null,
    val centeredX: Boolean = false,
    val small: Boolean = false,
    val opacity: Float = 1f,
    val renderOpacity: Float = 1f,
) {
    /** Full icons are 18 px, small ones 9 px; a second type sits right of the first. */
    fun render(context: class_332) {
        val size = if (small) 9 else 18
        val count = if (secondaryType != null) 2 else 1
        val left = x.toInt() - if (centeredX) size * count / 2 else 0
        val alpha = (opacity * renderOpacity).coerceIn(0f, 1f)
        val color = ((alpha * 255).toInt() shl 24) or 0xFFFFFF
        for (i in 0 until count) {
            val bx = left + i * size
            context.method_25294(bx, y.toInt(), bx + size, y.toInt() + size, color)
        }
    }
}
