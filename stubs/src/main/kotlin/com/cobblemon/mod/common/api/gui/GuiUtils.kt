// Stand-in for Cobblemon's GUI drawing helpers (blitk, drawPosablePortrait): each paints a plain box
// through the draw context that owns the matrix stack.
package com.cobblemon.mod.common.api.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960
import net.minecraft.class_4587

/**
 * Blits `width` x `height` of a texture at (x, y), everything multiplied by `scale`; the texture is
 * drawn as a white box with the given alpha.
 */
fun blitk(
    matrixStack: class_4587,
    texture: class_2960,
    x: Number,
    y: Number,
    height: Number,
    width: Number,
    vOffset: Number = 0,
    textureHeight: Number = height,
    alpha: Number = 1f,
    scale: Float = 1f,
) {
    // Draws nothing when the stack has no draw context, whereas Cobblemon's blitk draws from the
    // matrix stack alone.
    val context = matrixStack.standinContext ?: return
    matrixStack.method_22903()
    try {
        matrixStack.method_22905(scale, scale, 1f)
        val x0 = x.toInt()
        val y0 = y.toInt()
        context.method_25294(x0, y0, x0 + width.toInt(), y0 + height.toInt(), argb(alpha.toFloat()))
    } finally {
        matrixStack.method_22909()
    }
}

/**
 * Draws a species' posed model at the stack's origin: a box `scale` * 4 px wide, standing on the
 * origin, drawn mirrored or not the same way.
 */
fun drawPosablePortrait(
    identifier: class_2960,
    matrixStack: class_4587,
    scale: Float = 13f,
    contextScale: Float = 1f,
    reversed: Boolean = false,
    state: PosableState,
    partialTicks: Float,
    limbSwing: Float = 0f,
    limbSwingAmount: Float = 0f,
    ageInTicks: Float = 0f,
    headYaw: Float = 0f,
    headPitch: Float = 0f,
    doQuirks: Boolean = true,
    r: Float = 1f,
    g: Float = 1f,
    b: Float = 1f,
    a: Float = 1f,
) {
    state.updatePartialTicks(partialTicks)
    val context = matrixStack.standinContext ?: return
    // The limb, head, age and quirk arguments are ignored here, whereas Cobblemon poses the model
    // with them.
    val half = (scale * contextScale * 2).toInt().coerceAtLeast(1)
    val color = (argb(a) and 0xFF000000.toInt()) or
        ((r.coerceIn(0f, 1f) * 255).toInt() shl 16) or ((g.coerceIn(0f, 1f) * 255).toInt() shl 8) or (b.coerceIn(0f, 1f) * 255).toInt()
    context.method_25294(-half, 0, half, half * 2, color)
}

private fun argb(alpha: Float): Int = ((alpha.coerceIn(0f, 1f) * 255).toInt() shl 24) or 0xFFFFFF
