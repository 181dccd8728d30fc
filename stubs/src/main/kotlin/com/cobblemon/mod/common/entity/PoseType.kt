// Stand-in for Cobblemon's model pose kinds: only what this mod calls.
package com.cobblemon.mod.common.entity

/**
 * Only two of Cobblemon's pose types; the real enum has more, such as SLEEP, SWIM and FLY.
 */
enum class PoseType {
    STAND,
    WALK
}
