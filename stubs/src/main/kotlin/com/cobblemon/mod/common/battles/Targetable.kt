// Stand-in for Cobblemon's battle target interface: only what this mod calls.
package com.cobblemon.mod.common.battles

interface Targetable {
    /** Position on its side counted from 1; mirrored for the other side when [forSide] is false. */
    fun getDigit(forSide: Boolean): Int
}
