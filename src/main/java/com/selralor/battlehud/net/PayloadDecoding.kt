package com.selralor.battlehud.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.math.min

@Environment(EnvType.CLIENT)
object PayloadDecoding {

    private val LOGGER: Logger = LoggerFactory.getLogger("eclipse-battle-hud")

    // Any declared count beyond this is treated as corrupt and rejected before it can
    // size an allocation.
    private const val HARD_CEILING = 10_000

    /**
     * A negative count or one above 10,000 throws CorruptPayloadException, which decodeOrDiscard
     * turns into a discarded payload.
     */
    fun declaredCount(buf: class_2540, what: String): Int {
        val count = buf.method_10816()
        if (count < 0 || count > HARD_CEILING) {
            throw CorruptPayloadException("$what count $count")
        }
        return count
    }

    // Reads all declared elements to keep the buffer aligned, but keeps at most [max].
    inline fun <T> readClamped(declared: Int, max: Int, read: () -> T): List<T> {
        // Capacity is the smaller value, so a declared 10,000 with max 8 reserves only 8 slots.
        val out = ArrayList<T>(min(declared, max))
        for (i in 0..<declared) {
            val element: T = read()
            if (out.size < max) out.add(element)
        }
        return out
    }

    fun <T> decodeOrDiscard(buf: class_2540, what: String, decode: (class_2540) -> T): T? {
        try {
            return decode.invoke(buf)
        } catch (e: Exception) {
            LOGGER.warn("[BattleHud] Discarding malformed {} payload ({})", what, e.toString())
            // Skips whatever is left unread, so a failed decode consumes the whole payload before
            // returning null.
            buf.method_52994(buf.readableBytes())
            return null
        }
    }
}
