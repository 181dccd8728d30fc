package com.selralor.core.client.chisel

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object ChiselColors {
    const val WHITE = 0xFFFFFF
    const val LIGHT_GRAY = 0xAAAAAA
    const val DARK_GRAY = 0x555555
    const val RED = 0xE43D4F
    const val ORANGE = 0xE76C20
    const val YELLOW = 0xF7DE38
    const val GREEN = 0x73E04D
    const val BLUE = 0x3B6EFA
    const val PURPLE = 0x8729FA
    const val PINK = 0xF46997
    const val GOLD = 0xFFD700
    const val AQUA = 0x40E0D0
    const val TEAL = 0x008080
    const val RADIANT = 0x78E7FE
    const val ASTRAL = 0xFF9628

    // The ordered ramp used for "the more the better" coloring (red -> yellow -> green).
    val POSITIVE = intArrayOf(RED, YELLOW, GREEN)

    /**
     * Picks a color from a ramp of [colors] based on [ratio] (clamped to 0.0..1.0) by
     * **linearly interpolating** each channel between the surrounding ramp stops.
     */
    fun ratioColor(ratio: Float, vararg colors: Int): Int {
        if (colors.isEmpty()) return WHITE
        if (colors.size == 1) return colors[0]
        // For example, 3 colours with ratio 0.75 give scaled = 1.5.
        val scaled = ratio.coerceIn(0f, 1f) * (colors.size - 1) // 0..size-1
        // A ratio of 1.0 gives scaled = size-1. Capping uses the last segment with t = 1 instead
        // of reading past the end.
        val left = scaled.toInt().coerceAtMost(colors.size - 2) // segment [left..left+1]
        // For 1.5, left is 1 and t is 0.5. The red channel is then 247 + (115-247)*0.5 = 181.
        val t = scaled - left
        val from = colors[left]
        val to = colors[left + 1]

        fun ch(c: Int, shift: Int) = (c shr shift) and 0xFF
        // toInt truncates toward zero.
        fun lerp(x: Int, y: Int) = (x + (y - x) * t).toInt().coerceIn(0, 255)

        return (lerp(ch(from, 16), ch(to, 16)) shl 16) or
            (lerp(ch(from, 8), ch(to, 8)) shl 8) or
            lerp(ch(from, 0), ch(to, 0))
    }
}
