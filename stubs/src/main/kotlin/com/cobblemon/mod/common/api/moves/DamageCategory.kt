// Stand-in for Cobblemon's move damage category: only what this mod reads (its name).
package com.cobblemon.mod.common.api.moves

enum class DamageCategory {
    PHYSICAL,
    SPECIAL,
    STATUS
}
