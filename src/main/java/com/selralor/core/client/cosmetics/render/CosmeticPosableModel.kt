/*
 * Builds a posable model from a bone tree and, when an animation is given, plays it in the
 * standing and walking poses. At construction, if the root is a model part, every nested child is
 * added to relevantPartsByName recursively, so parts deep in the tree can be looked up by name.
 * registerPoses then registers STAND and WALK with the same animation array, which is empty when
 * no animation was loaded.
 */
package com.selralor.core.client.cosmetics.render

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.cobblemon.mod.common.entity.PoseType

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_630

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
class CosmeticPosableModel(
    root: Bone,
    private val loadedAnimation: BedrockAnimation? = null
) : PosableModel(root) {

    init {
        if (root is class_630) registerAllBones(root)
    }

    // Makes every nested part reachable by its name
    private fun registerAllBones(part: class_630) {
        // This is a depth-first walk, so a child name reused deeper in the tree overwrites the
        // earlier entry.
        for ((name, child) in part.field_3661) {
            relevantPartsByName[name] = child
            registerAllBones(child)
        }
    }

    override fun registerPoses() {
        val anims: Array<PoseAnimation> = if (loadedAnimation != null)
            arrayOf(BedrockPoseAnimation(loadedAnimation))
        else
            emptyArray()
        registerPose(PoseType.STAND, animations = anims)
        registerPose(PoseType.WALK, animations = anims)
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("eclipse-core-client")
    }
}
