/*
 * Client-only alert filters, each pairing a condition string with a color, a priority and
 * notification toggles. normalized() cleans loaded values, alertSound resolves the sound name, and
 * the companion supplies built-in filters that isDefault checks ids against.
 */
package com.selralor.core.client.chisel.config

import com.selralor.core.client.chisel.ChiselColors
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
data class AlertFilter(
    val id: String = "",
    val name: String = "",
    val condition: String = "",
    val color: Int = ChiselColors.WHITE,
    val priority: Int = 0,
    val enabled: Boolean = true,
    val chatMessage: Boolean = true,
    val playSound: Boolean = true,
    val repeatSound: Boolean = false,
    val highlight: Boolean = true,
    val discord: Boolean = true,
    val sound: String = "PLING",
    val volume: Int = 100
) {
    // Fills in missing values, falls back to the id for a blank name and clamps the volume
    fun normalized(): AlertFilter {
        // The Elvis fallbacks cover nulls that can still reach these non-null fields when an
        // object is built without the constructor. Example: id " astral " with a blank name gives
        // id "astral" and name "astral", and volume 150 becomes 100.
        val normalizedId = (id ?: "").trim()
        return copy(
            id = normalizedId,
            name = (name ?: "").ifBlank { normalizedId },
            condition = condition ?: "",
            sound = sound ?: "PLING",
            volume = volume.coerceIn(0, 100)
        )
    }

    /**
     * Looked up on each access, so it always follows the current sound string.
     */
    val alertSound: AlertSound get() = AlertSound.byName(sound)

    companion object {
        const val ASTRAL = "astral"
        const val RADIANT = "radiant"
        const val LEGENDARIES = "legendaries"
        const val SHINIES = "shinies"
        const val EXTREME_SIZES = "extreme_sizes"

        private const val MAGENTA = 0xFF00FF

        // Builds a fresh list on each call. Priorities run 50 down to 10, and the extreme-size
        // filter starts disabled.
        fun defaults(): List<AlertFilter> = listOf(
            AlertFilter(ASTRAL, "Astral Pokemon", "astral", ChiselColors.ASTRAL, 50, sound = "CHIME"),
            AlertFilter(RADIANT, "Radiant Pokemon", "radiant", ChiselColors.RADIANT, 40, sound = "CHIME"),
            AlertFilter(LEGENDARIES, "Legendary Pokemon", "legendary", MAGENTA, 30),
            AlertFilter(SHINIES, "Shiny Pokemon", "shiny", ChiselColors.GOLD, 20),
            AlertFilter(EXTREME_SIZES, "Extreme Size Pokemon", "extreme_size", ChiselColors.TEAL, 10, enabled = false)
        )

        // Matches ids exactly, without trimming.
        fun isDefault(id: String): Boolean = defaults().any { it.id == id }
    }
}
