// Stand-in for Cobblemon's Tera type: only what this mod reads.
package com.cobblemon.mod.common.api.types.tera

interface TeraType {
    val name: String
}
