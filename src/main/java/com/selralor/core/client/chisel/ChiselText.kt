@file:Environment(EnvType.CLIENT)

package com.selralor.core.client.chisel

import java.util.Locale
import kotlin.text.titlecase
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_5250

/** Dark grey "???" placeholder for an unknown value. */
val UNKNOWN_TEXT: class_2561 get() = colored("???", ChiselColors.DARK_GRAY)

/** Dark grey "None" placeholder for an empty value. */
val NONE_TEXT: class_2561 get() = colored("None", ChiselColors.DARK_GRAY)

/** A literal text in the given colour, optionally bold; null becomes an empty text. */
fun colored(text: Any?, color: Int, bold: Boolean = false): class_5250 = class_2561.method_43470(text?.toString().orEmpty())
    .method_27694 { it.method_36139(color).method_10982(bold) }

/**
 * A "label: value" pair, with the label grey and **not** bold. A text label is
 * copied before restyling; anything else is shown via its string form. A null
 * [value] renders as [UNKNOWN_TEXT].
 */
fun labelled(label: Any, value: Any?): class_5250 {
    // Bold is forced off, so bold in a passed label does not carry over.
    val labelText = ((label as? class_2561)?.method_27661() ?: class_2561.method_43470(label.toString()))
        .method_27694 { it.method_36139(ChiselColors.LIGHT_GRAY).method_10982(false) }
    // A text value keeps its own styling. Other values are shown in white.
    val valueText: class_2561 = when (value) {
        null -> UNKNOWN_TEXT
        is class_2561 -> value
        else -> colored(value, ChiselColors.WHITE)
    }
    return labelText.method_10852(colored(": ", ChiselColors.LIGHT_GRAY)).method_10852(valueText)
}

/** Joins the mapped texts with a dark grey [separator]; [UNKNOWN_TEXT] when nothing remains. */
fun <E> joinTexts(
    items: Iterable<E>?,
    separator: String,
    mapper: (E) -> class_2561?,
): class_2561 {
    // A null list and items all mapped to null both give ???. Dropped items get no separator.
    val parts = items?.mapNotNull(mapper).orEmpty()
    if (parts.isEmpty()) return UNKNOWN_TEXT
    val result = class_2561.method_43473()
    parts.forEachIndexed { i, part ->
        if (i > 0) result.method_10852(colored(separator, ChiselColors.DARK_GRAY))
        result.method_10852(part)
    }
    return result
}

/** A 0.0..1.0 ratio as a one-decimal percentage. */
fun formatPercentage(value: Double): String = String.format(Locale.ROOT, "%.1f%%", value * 100)

/** Lowercases the string and capitalizes just its first letter. */
fun String.capitalizeFirst(): String = lowercase(Locale.ROOT)
    .replaceFirstChar { it.titlecase(Locale.ROOT) }

/** Joins snake_case tokens into a readable Title Case string. */
fun snakeCaseToTitleCase(snake: String): String = snake.split("_").filter { it.isNotEmpty() }.joinToString(" ") { it.capitalizeFirst() }
