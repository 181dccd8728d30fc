/*
 * When a command starting with "checkspawn" is sent and the config flag is on, the next three
 * non-overlay game messages are scanned for "name: percentage" entries, and each entry gets a
 * hover tooltip. The counter remaining is shared by both hooks: the send hook arms it, and the
 * receive hook uses it up. enrich flattens a message into styled segments, finds entries in the
 * joined text, then rebuilds the message. Segments are cut at entry boundaries, so the original
 * styles are kept and only the hover is added.
 */
package com.selralor.core.client.chisel

import com.selralor.core.client.chisel.config.AlertsConfigs
import java.util.Optional
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_2583

/**
 * Adds hover tooltips (EV yield / egg groups / catch rate) to the entries of a
 * `checkspawn` reply. Only the few messages arriving just after a `checkspawn`
 * command are touched.
 */
@Environment(EnvType.CLIENT)
object CheckSpawnDetails {

    // An entry starts with a letter or digit; the name may contain letters, digits,
    // spaces, dots, hyphens, apostrophes, colons and gender symbols (Nidoran♀).
    private val ENTRY = Regex("([\\p{L}0-9][\\p{L}0-9 .\\-'\u2640\u2642:]*?):\\s*([\\d.,]+%)")
    private const val WATCH_MESSAGES = 3
    /**
     * Number of upcoming messages still to inspect. It counts every received non-overlay message,
     * even one with no entries.
     */
    private var remaining = 0

    private val STAT_NAMES = linkedMapOf("hp" to "HP", "attack" to "Atk", "defence" to "Def",
        "special_attack" to "SpA", "special_defence" to "SpD", "speed" to "Spe")

    fun register() {
        ClientSendMessageEvents.COMMAND.register { command ->
            if (AlertsConfigs.cfg.checkSpawnDetails && command.trim().startsWith("checkspawn")) {
                remaining = WATCH_MESSAGES
            }
        }
        ClientReceiveMessageEvents.MODIFY_GAME.register { message, overlay ->
            if (overlay || remaining <= 0) {
                message
            } else {
                // Any exception in enrich, or a null result when nothing matches, gives back the
                // message unchanged.
                remaining--
                runCatching { enrich(message) }.getOrNull() ?: message
            }
        }
    }

    private fun enrich(message: class_2561): class_2561? {
        val segments = ArrayList<Pair<class_2583, String>>()
        // The visitor returns an empty Optional so the walk never stops early and visits every
        // segment. Empty strings are dropped.
        message.method_27658({ style, str ->
            if (str.isNotEmpty()) segments.add(style to str)
            Optional.empty<Unit>()
        }, class_2583.field_24360)
        val raw = segments.joinToString("") { it.second }
        val matches = ENTRY.findAll(raw).toList()
        if (matches.isEmpty()) return null
        // Once one message has entries, no later message is touched.
        remaining = 0
        // Match ranges are absolute offsets into raw, so segment offsets must be added before
        // comparing against them.
        val hovers = matches.map { m -> m.range to hover(m.groupValues[1].trim(), m.groupValues[2]) }
        val out = class_2561.method_43473()
        var offset = 0
        for ((style, str) in segments) {
            var i = 0
            while (i < str.length) {
                val absolute = offset + i
                // An entry can span segments. With "Pikachu" at 0..6 and ": 12.5%" at 7..13, the
                // range 0..13 hits in both, each piece is cut at its segment end, and both pieces
                // carry the same hover.
                val hit = hovers.firstOrNull { absolute in it.first }
                // Text outside any entry is copied up to where the next entry begins;
                // an entry's span is emitted with its hover attached.
                val end = if (hit == null) {
                    val next = hovers.firstOrNull { it.first.first > absolute }?.first?.first
                    // next - offset converts the absolute start of the next entry back into an
                    // index within this segment.
                    if (next == null) str.length else minOf(str.length, next - offset)
                } else {
                    minOf(str.length, hit.first.last + 1 - offset)
                }
                val piece = class_2561.method_43470(str.substring(i, end)).method_10862(
                    if (hit != null) style.method_10949(class_2568(class_2568.class_5247.field_24342, hit.second))
                    else style
                )
                out.method_10852(piece)
                i = end
            }
            offset += str.length
        }
        return out
    }

    private fun hover(name: String, percentage: String): class_2561 {
        val entry = ClientSpeciesIndex.get(name)
        val text = class_2561.method_43473()
            .method_10852(colored(name, ChiselColors.WHITE, bold = true))
            .method_10852(colored(": ", ChiselColors.LIGHT_GRAY))
            .method_10852(colored(percentage, ChiselColors.WHITE))
            .method_27693("\n").method_10852(labelled("EV yield", entry?.evYield?.let { evYield(it) } ?: UNKNOWN_TEXT))
            .method_27693("\n").method_10852(labelled("Egg groups", entry?.eggGroups?.let { eggGroups(it) } ?: UNKNOWN_TEXT))
        val catchRate = entry?.catchRate
        // A catch rate line is added only when it is known and positive.
        if (catchRate != null && catchRate > 0) text.method_27693("\n").method_10852(labelled("Catch rate", catchRate))
        return text
    }

    private fun evYield(yield: Map<String, Int>): class_2561 {
        // The output follows STAT_NAMES order and skips zero or missing stats. For example,
        // {speed=2, hp=0} gives "2 Spe".
        val nonZero = STAT_NAMES.mapNotNull { (key, label) -> yield[key]?.takeIf { it > 0 }?.let { "$it $label" } }
        return if (nonZero.isEmpty()) NONE_TEXT else colored(nonZero.joinToString(", "), ChiselColors.GREEN)
    }

    private fun eggGroups(groups: List<String>): class_2561 =
        joinTexts(groups, ", ") { colored(snakeCaseToTitleCase(it), ChiselColors.YELLOW) }
}
