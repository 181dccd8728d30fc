// Stand-in for Cobblemon's model bone: only what this mod reads.
package com.cobblemon.mod.common.client.render.models.blockbench.pose

interface Bone {
    val children: Map<String, Bone>
}
