// Stand-in for Cobblemon's profile model drawing: paints the Pokémon as a plain box.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960
import net.minecraft.class_4587
import org.joml.Quaternionf

/** Draws the species' model around the stack's origin; here a box `scale` * 8 px wide through the stack's draw context. */
fun drawProfilePokemon(
    identifier: class_2960,
    matrixStack: class_4587,
    rotation: Quaternionf,
    state: PosableState,
    partialTicks: Float,
    scale: Float = 20f,
) {
    state.updatePartialTicks(partialTicks)
    val context = matrixStack.standinContext ?: return
    val half = (scale * 4).toInt()
    context.method_25294(-half, -half, half, half, 0xFFFFFFFF.toInt())
}
