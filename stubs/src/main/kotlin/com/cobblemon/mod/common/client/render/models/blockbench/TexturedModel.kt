// Stand-in for Cobblemon's Bedrock geometry model: reads the bones of a geometry file and builds them as model parts.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.minecraft.class_5607
import net.minecraft.class_630

class TexturedModel(val bones: List<BoneData>) {
    /** One bone of the file: its name, parent (null at the top) and pivot as written. */
    class BoneData(val name: String, val parent: String?, val pivot: FloatArray)

    /** The part tree: an unnamed root holding the top-level bones, each holding its children by name. */
    fun create(): class_5607 = class_5607 { build(null) }

    private fun build(parent: String?): class_630 {
        val children = LinkedHashMap<String, class_630>()
        for (bone in bones) {
            if (bone.parent != parent) continue
            children[bone.name] = build(bone.name).also {
                it.field_3657 = bone.pivot[0]
                it.field_3656 = bone.pivot[1]
                it.field_3655 = bone.pivot[2]
            }
        }
        return BonePart(children)
    }

    /** A model part that is also a Cobblemon bone. */
    private class BonePart(children: Map<String, class_630>) : class_630(children), Bone {
        override val children: Map<String, Bone>
            get() = field_3661.filterValues { it is Bone }.mapValues { it.value as Bone }
    }

    companion object {
        /** Reads the first geometry of a Bedrock geometry file; null when it has none or cannot be read. */
        fun from(json: String): TexturedModel? = runCatching {
            val root = JsonParser.parseString(json).asJsonObject
            val geometry = root.getAsJsonArray("minecraft:geometry")?.firstOrNull()?.asJsonObject ?: return null
            val bones = geometry.getAsJsonArray("bones")?.map { element ->
                val bone = element.asJsonObject
                // Only name, parent and pivot are read; cubes and rotations are skipped, so the
                // built parts have no geometry, unlike Cobblemon's model.
                BoneData(bone.get("name").asString, bone.get("parent")?.asString, pivotOf(bone))
            } ?: emptyList()
            TexturedModel(bones)
        }.getOrNull()

        private fun pivotOf(bone: JsonObject): FloatArray {
            val pivot = bone.getAsJsonArray("pivot") ?: return FloatArray(3)
            return FloatArray(3) { pivot.get(it).asFloat }
        }
    }
}
