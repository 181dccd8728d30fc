// Stand-in for Cobblemon's NPC renderer: the render method this mod's mixin hooks; draws nothing.
package com.cobblemon.mod.common.client.render.npc

import com.cobblemon.mod.common.entity.npc.NPCEntity
import net.minecraft.class_4587
import net.minecraft.class_4597

class NPCRenderer {
    /**
     * Draws nothing, unlike Cobblemon's renderer, which draws the NPC model.
     */
    fun render(entity: NPCEntity, entityYaw: Float, partialTicks: Float, poseMatrix: class_4587, buffer: class_4597, packedLight: Int) {
    }
}
