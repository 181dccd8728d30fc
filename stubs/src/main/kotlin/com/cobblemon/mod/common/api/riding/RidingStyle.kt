// Stand-in for Cobblemon's riding styles: only what this mod calls.
package com.cobblemon.mod.common.api.riding

enum class RidingStyle {
    LAND,
    LIQUID,
    AIR
}
