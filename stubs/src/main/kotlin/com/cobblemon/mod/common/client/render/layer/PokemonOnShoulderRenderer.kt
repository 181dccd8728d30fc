// Stand-in for Cobblemon's shoulder-Pokémon render layer: the render method this mod's mixin hooks; draws nothing.
package com.cobblemon.mod.common.client.render.layer

import net.minecraft.class_1657
import net.minecraft.class_4587
import net.minecraft.class_4597

class PokemonOnShoulderRenderer {
    /**
     * Draws nothing, unlike Cobblemon's layer, which renders the Pokémon on the player's
     * shoulders.
     */
    fun render(
        matrixStack: class_4587, buffer: class_4597, packedLight: Int, player: class_1657,
        limbSwing: Float, limbSwingAmount: Float, partialTicks: Float, ageInTicks: Float,
        netHeadYaw: Float, headPitch: Float, isLeft: Boolean,
    ) {
    }
}
