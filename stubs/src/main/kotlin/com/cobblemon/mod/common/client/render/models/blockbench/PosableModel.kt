// Stand-in for Cobblemon's posable model (a bone tree with poses): only what this mod uses.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.cobblemon.mod.common.entity.PoseType
import net.minecraft.class_630

abstract class PosableModel(val rootPart: Bone) {
    /** Parts that poses and animations address by name. */
    val relevantPartsByName: MutableMap<String, class_630> = mutableMapOf()

    /** Every bone of the tree by name, the root as "root"; filled by [initializeLocatorAccess]. */
    val locators: MutableMap<String, Bone> = mutableMapOf()

    /** Animations registered per pose. */
    val poses: MutableMap<PoseType, Array<PoseAnimation>> = mutableMapOf()

    abstract fun registerPoses()

    fun registerPose(poseType: PoseType, animations: Array<PoseAnimation> = emptyArray()) {
        poses[poseType] = animations
    }

    fun initializeLocatorAccess() {
        locators.clear()
        locators["root"] = rootPart
        fun walk(bone: Bone) {
            for ((name, child) in bone.children) {
                locators.putIfAbsent(name, child)
                walk(child)
            }
        }
        walk(rootPart)
    }
}
