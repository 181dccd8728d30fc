/*
 * Defines six fixed client-side themes, lists them in ALL, and resolves a string id back to a
 * theme. byId never returns null, so any id, including null, yields a usable scheme.
 */
package com.selralor.battlehud.client.hud

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object BattleHudThemes {
    /**
     * Arguments follow the constructor order. Hex literals above 0x7FFFFFFF are Long in Kotlin, so
     * toInt() keeps the low 32 bits as a signed Int; for example, 0xFF648CDC becomes a negative
     * Int.
     */
    val ECLIPSE_DARK = BattleHudTheme(
        "blue", "Eclipse Dark", 0xFF648CDC.toInt(),
        0xE0182034.toInt(), 0xE0101828.toInt(), 0xDC0A101C.toInt(),
        0xF0263452.toInt(), 0xF01C263A.toInt(), 0xC83C5078.toInt(), 0xB4506EA0.toInt(),
        0xFFDCE6FA.toInt(), 0xDC182238.toInt(), 0xFF8296B4.toInt()
    )

    val RUBY_RED = BattleHudTheme(
        "red", "Ruby Red", 0xFFD65660.toInt(),
        0xE02E181C.toInt(), 0xE0221014.toInt(), 0xDC160A0C.toInt(),
        0xF048242A.toInt(), 0xF034191E.toInt(), 0xC8784048.toInt(), 0xB4AA5E6A.toInt(),
        0xFFF8E2E6.toInt(), 0xDC3E1A20.toInt(), 0xFFB08A90.toInt()
    )

    val FOREST_GREEN = BattleHudTheme(
        "green", "Forest Green", 0xFF54BC74.toInt(),
        0xE014221A.toInt(), 0xE00C1812.toInt(), 0xDC080E0A.toInt(),
        0xF022362A.toInt(), 0xF018261E.toInt(), 0xC83C664C.toInt(), 0xB45E9472.toInt(),
        0xFFE0F2E8.toInt(), 0xDC122A1C.toInt(), 0xFF7E9C8A.toInt()
    )

    val PEARL_WHITE = BattleHudTheme(
        "white", "Pearl White", 0xFFE8E2E8.toInt(),
        0xE0322A32.toInt(), 0xE0241E24.toInt(), 0xDC161216.toInt(),
        0xF04A404A.toInt(), 0xF0362E36.toInt(), 0xC87A6E7A.toInt(), 0xB4A89AA8.toInt(),
        0xFFF6F2F6.toInt(), 0xDC2A222A.toInt(), 0xFFACA0AC.toInt()
    )

    val SOLAR_YELLOW = BattleHudTheme(
        "yellow", "Solar Yellow", 0xFFDBC30D.toInt(),
        0xE0342414.toInt(),
        0xE0281A0C.toInt(),
        0xDC180F06.toInt(),
        0xF0563A1E.toInt(),
        0xF0402A14.toInt(),
        0xC88A6428.toInt(),
        0xB4C0912F.toInt(),
        0xFFFFF4CC.toInt(),
        0xDC361E0F.toInt(),
        0xFFC0A878.toInt()
    )

    val ROSE_PINK = BattleHudTheme(
        "pink", "Rose Pink", 0xFFEC76B6.toInt(),
        0xE02E1828.toInt(), 0xE022101E.toInt(), 0xDC140A12.toInt(),
        0xF0522A46.toInt(), 0xF03C1E34.toInt(), 0xC8945480.toInt(), 0xB4E092C2.toInt(),
        0xFFFCE8F4.toInt(), 0xDC421A36.toInt(), 0xFFCA9EB6.toInt()
    )

    /**
     * This order differs from the declaration order and sets the order byId searches. All ids are
     * distinct, so each id matches at most one entry.
     */
    val ALL: List<BattleHudTheme> = listOf(
        ECLIPSE_DARK,
        RUBY_RED,
        FOREST_GREEN,
        ROSE_PINK,
        PEARL_WHITE,
        SOLAR_YELLOW
    )

    // Legacy ids map to the white theme; unknown or null ids fall back to the default theme.
    fun byId(id: String?): BattleHudTheme {
        // A null id matches neither legacy string nor any theme id, so it reaches the default. For
        // example, "black" gives PEARL_WHITE, "green" gives FOREST_GREEN and "purple" gives
        // ECLIPSE_DARK.
        return when (id) {
            "grey", "black" -> PEARL_WHITE
            else -> ALL.firstOrNull { it.id == id } ?: ECLIPSE_DARK
        }
    }
}
