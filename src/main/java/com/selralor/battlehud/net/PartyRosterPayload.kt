/*
 * Carries one battle's roster of both sides' entries. CODEC writes it through encode and
 * writeEntry, and reads it back through decode and readEntry inside
 * PayloadDecoding.decodeOrDiscard. Any exception while reading, such as a side count above 10,000
 * rejected by declaredCount, is caught and logged, and the payload then holds a null roster.
 * Encoding that payload then fails in requireNotNull. Field order in writeEntry and readEntry must
 * stay in step, or every later field is read from the wrong bytes.
 */
package com.selralor.battlehud.net

import com.selralor.battlehud.api.PartyRoster
import com.selralor.battlehud.api.RosterEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139
import java.util.UUID
import kotlin.jvm.JvmField

/**
 * The live battle roster: both sides' entries for one battle.
 *
 * [roster] is null only when the payload was discarded as malformed (see
 * [PayloadDecoding.decodeOrDiscard]) — logged, never thrown. A discarded payload
 * cannot be encoded again.
 */
@Environment(EnvType.CLIENT)
data class PartyRosterPayload(val roster: PartyRoster?) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    @Environment(EnvType.CLIENT)
    companion object {
        @JvmField
        val ID: class_8710.class_9154<PartyRosterPayload> = class_8710.class_9154(BattleHudChannels.ROSTER_ID)

        // Tight caps on the wire. A bogus value is clamped, never allowed to allocate a
        // million-slot list or an unbounded read.
        private const val MAX_PARTY_SIZE = 8
        /**
         * The reader applies these caps, not the writer, so a larger list or longer string on the
         * sending side still passes through encode.
         */
        private const val MAX_ASPECTS = 64
        private const val MAX_ASPECT_LENGTH = 128
        private const val MAX_STATUS_LENGTH = 16

        @JvmField
        val CODEC: class_9139<class_2540, PartyRosterPayload> =
            class_9139.method_56438<class_2540, PartyRosterPayload>(
                { payload, buf ->
                    val roster = requireNotNull(payload.roster) { "Cannot encode a discarded roster" }
                    encode(buf, roster)
                },
                { buf -> PartyRosterPayload(PayloadDecoding.decodeOrDiscard(buf, "party roster", ::decode)) }
            )

        /**
         * Writes the fields in exactly the order readEntry reads them.
         */
        private fun writeEntry(buf: class_2540, e: RosterEntry) {
            buf.method_10814(e.species)
            buf.method_10814(e.form)
            buf.method_10814(e.ball)
            buf.method_52964(e.fainted)
            buf.method_52964(e.active)
            buf.method_52964(e.seen)
            buf.method_52941(e.hpFraction)
            // The aspect count comes before the aspects themselves so the reader knows how many
            // strings to consume.
            buf.method_10804(e.aspects.size)
            for (aspect in e.aspects) buf.method_10814(aspect)
            buf.method_10814(e.status)
        }

        /**
         * Mirrors writeEntry field by field; a mismatch here shifts every later read.
         */
        private fun readEntry(buf: class_2540): RosterEntry {
            val species = buf.method_19772()
            val form = buf.method_19772()
            val ball = buf.method_19772()
            val fainted = buf.readBoolean()
            val active = buf.readBoolean()
            val seen = buf.readBoolean()
            val hpFraction = buf.readFloat()
            val aspectCount = PayloadDecoding.declaredCount(buf, "aspects")
            // A declared count of 70 reads all 70 aspect strings so the buffer stays aligned, but
            // keeps only the first 64.
            val aspects = PayloadDecoding.readClamped(aspectCount, MAX_ASPECTS) { buf.method_10800(MAX_ASPECT_LENGTH) }
            val status = buf.method_10800(MAX_STATUS_LENGTH)
            return RosterEntry(species, form, ball, fainted, active, seen, hpFraction, aspects, status)
        }

        /**
         * Each side is written as a count followed by that many entries, own side first, which is
         * the order decode expects.
         */
        private fun encode(buf: class_2540, r: PartyRoster) {
            buf.method_10797(r.battleId)
            buf.method_10804(r.ownSide.size)
            for (e in r.ownSide) writeEntry(buf, e)
            buf.method_10804(r.foeSide.size)
            for (e in r.foeSide) writeEntry(buf, e)
        }

        /**
         * Public so CODEC can pass it as ::decode; it lets exceptions propagate to decodeOrDiscard
         * rather than catching them.
         */
        fun decode(buf: class_2540): PartyRoster {
            val id: UUID = buf.method_10790()
            val ownN = PayloadDecoding.declaredCount(buf, "own side")
            // For a declared own-side count of 10, all 10 entries are read but only the first 8
            // are kept, and the foe count is read after them.
            val own = PayloadDecoding.readClamped(ownN, MAX_PARTY_SIZE) { readEntry(buf) }
            val foeN = PayloadDecoding.declaredCount(buf, "foe side")
            val foe = PayloadDecoding.readClamped(foeN, MAX_PARTY_SIZE) { readEntry(buf) }
            return PartyRoster(id, own, foe)
        }
    }
}
